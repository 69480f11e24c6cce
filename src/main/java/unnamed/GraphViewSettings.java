package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Context for setting settings for a GraphView
 */
public class GraphViewSettings implements EvalContext {
    JLabel label = new JLabel("");

    private boolean enabled = false;
    private double histoSpikes = 0.0d;
    private boolean histoPoints = false;
    private final ObserverList observers = new ObserverList();
    private static final String[] texts;

    private void refresh() {
        observers.notifyChanged(GraphSetting.PERF, "");
        observers.notifyChanged(GraphSetting.HISTO, "");

        if (enabled) {
            updateLabel();

            PickDispatcher.addTask(this::refresh, 1000000000L, 1000000L);
        }
    }

    private void updateLabel() {
        findView().ifPresent(view -> label.setIcon(new ImageIcon(view.getPlot().createImage(150,
                null,
                histoPoints,
                3,
                histoSpikes,
                0L,
                view.getStats().getMaxPoints(),
                false))));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (this.enabled) {
            refresh();
        }
    }

    @Override
    public void addObserver(PropertyKey settingID, Observer observer) {
        observers.add(settingID, observer);
    }

    @Override
    public void removeObserver(PropertyKey settingID, Observer observer) {
        observers.remove(settingID, observer);
    }

    @Override
    public String getTitle() {
        return texts[25];
    }

    public Item6[] getSettings() {
        boolean production = PerfTimer.isProduction();
        final GraphViewSettings context = this;
        LayoutConfig config = new LayoutConfig(texts[19],
                texts[10],
                texts[23]);
        Item6[] items = new Item6[]{new ItemSource2<Quality>(new LiteralMessage(texts[12]), GraphSetting.METHOD, context, Quality::values, Enum::name, null),
                new ItemSource2<Strategy>(new LiteralMessage(texts[3]), GraphSetting.WALK_METHOD, context, Strategy::values, Enum::name, null),
                new ButtonItem(new LiteralMessage(texts[24]),
                        GraphSetting.OLD_SORT,
                        context),
                new ButtonItem(new LiteralMessage(texts[9]),
                        GraphSetting.RANGE_START,
                        context),
                new ButtonItem(new LiteralMessage(texts[15]),
                        GraphSetting.RANGE_END,
                        context),
                new ControlGroup(new LiteralMessage(texts[22]),
                        0,
                        config,
                        new ButtonItem(new LiteralMessage(texts[1]),
                                GraphSetting.OVERLAP,
                                context),
                        new ButtonItem(new LiteralMessage(texts[0]),
                                GraphSetting.INFLATE,
                                context),
                        new ButtonItem(new LiteralMessage(texts[7]),
                                GraphSetting.GO_BEHIND,
                                context),
                        new ButtonItem(new LiteralMessage(texts[8]),
                                GraphSetting.BY_TAN,
                                context)),
                new ButtonItem(new LiteralMessage(texts[17]),
                        GraphSetting.MAX_POINTS,
                        context),
                new ControlGroup(new LiteralMessage(texts[16]),
                        0,
                        config,
                        new ButtonItem(new LiteralMessage(texts[13]),
                                GraphSetting.HISTO_POINTS,
                                context),
                        new ButtonItem(new LiteralMessage(texts[2]),
                                GraphSetting.HISTO_SPIKES,
                                context)),
                new SettingItem(
                        this,
                        new LiteralMessage(texts[20]),
                        GraphSetting.HISTO,
                        context),
                new ControlGroup(new LiteralMessage(texts[21]),
                        0,
                        config,
                        new ButtonItem(new LiteralMessage(texts[18]),
                                GraphSetting.FREEZE_UPDATE,
                                context),
                        new ButtonItem(new LiteralMessage(texts[14]),
                                GraphSetting.SHOW_FRUSTUM,
                                context),
                        new ButtonItem(new LiteralMessage(texts[4]),
                                GraphSetting.SHOW_BB,
                                context),
                        new ButtonItem(new LiteralMessage(texts[6]),
                                GraphSetting.COLORIZE_NODES,
                                context)),
                new ButtonItem(new LiteralMessage(texts[11]),
                        GraphSetting.PERF,
                        context)};

        if (production) {
            Flags4.setToggled(!Flags4.isToggled());
        }

        return items;
    }

    @Override
    public Stream<PropertyKey> getSettingKeys() {
        return Stream.of(GraphSetting.values());
    }

    @Override
    public Object getValue(PropertyKey key) {
        GraphSetting setting = GraphSetting.fromKey(key);
        Optional<GraphView> view = findView();

        if (setting != null) {
            switch (setting) {
                case METHOD:
                    return view.map(GraphView::getCullMethod).orElse(Quality.BOUNDING_BOX_INTERSECTS_FRUSTUM);
                case OLD_SORT:
                    return view.map(GraphView::isOldSort).orElse(false);
                case FREEZE_UPDATE:
                    return GraphView.freezeUpdate.get();
                case SHOW_BB:
                    if (view.isPresent()) {
                        return view.get().getStats().hasBounds();
                    }
                    return false;
                case SHOW_FRUSTUM:
                    return GraphView.isShowFrustum();
                case COLORIZE_NODES:
                    return GraphView.isColorizeNodes();
                case WALK_METHOD:
                    return view.map(GraphView::getWalkMethod).orElse(Strategy.DEFAULT);
                case MAX_POINTS:
                    return view.map(GraphView::getStats).map(StatsRecorder::getMaxPoints).orElse(10000000L);
                case RANGE_START:
                    return view.map(GraphView::getRangeStart).orElse(0);
                case RANGE_END:
                    return view.map(GraphView::getRangeEnd).orElse(50);
                case HISTO_POINTS:
                    return histoPoints;
                case HISTO_SPIKES:
                    return histoSpikes;
                case PERF: {
                    final double throughput = view.map(GraphView::getThroughputStats).map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
                    final double renderSpeed = view.map(GraphView::getRenderSpeedStats).map(DoubleSummaryStatistics::getAverage).orElse(Double.NaN);
                    final double avgitem = CachedShape.getRootStats().getAverage();
                    final double cubesPerMillis = (1000.0d / avgitem) / 1000000.0;
                    final double avgQitem = CachedShape.getChildStats().getAverage();
                    final double cubesPerMillisBuf = (1000.0d / avgQitem) / 1000000.0;
                    return String.format(texts[5],
                            throughput,
                            renderSpeed,
                            avgitem * 1000000.0,
                            cubesPerMillis,
                            avgQitem * 1000000.0,
                            cubesPerMillisBuf);
                }
                case INFLATE:
                    return Filter3.getInflate();
                case OVERLAP:
                    return AdaptiveCullNode.getRange();
                case BY_TAN:
                    return AdaptiveCullNode.isByTan();
                case GO_BEHIND:
                    return AdaptiveCullNode.getExpansion();
                default:
                    break;
            }
        }

        return EvalContext.super.getValue(key);
    }

    @Override
    public boolean setValue(PropertyKey key, Object value, boolean lastEvent) {
        GraphSetting setting = GraphSetting.fromKey(key);
        Optional<GraphView> view = findView();

        if (setting == null) {
            return false;
        }

        switch (setting) {
            case METHOD:
                if (value instanceof Quality && view.isPresent()) {
                    view.get().setCullMethod((Quality) value, true);
                }
                break;
            case OLD_SORT:
                view.ifPresent(graphView -> graphView.setOldSort((Boolean) value));
                break;
            case FREEZE_UPDATE:
                GraphView.freezeUpdate.set((Boolean) value);
                break;
            case SHOW_BB:
                if (view.isPresent()) {
                    view.get().getStats().updateBounds(true);
                }
                break;
            case SHOW_FRUSTUM:
                GraphView.setShowFrustum((Boolean) value);
                break;
            case COLORIZE_NODES:
                GraphView.setColorizeNodes((Boolean) value);
                break;
            case WALK_METHOD:
                view.ifPresent(graphView -> graphView.setWalkMethod((Strategy) value));
                break;
            case RANGE_START:
                int start = ((Number) value).intValue();
                view.ifPresent(graphView -> graphView.setRangeStart(start));
                break;
            case RANGE_END:
                int end = ((Number) value).intValue();
                view.ifPresent(graphView -> graphView.setRangeEnd(end));
                break;
            case MAX_POINTS:
                double r = ((Number) value).doubleValue() / 1000000.0;

                if (r > 1.0) {
                    AppContext3.findCurrent().ifPresent(app -> app.setPointLimit(r, true));
                } else {
                    AppContext3.findCurrent().ifPresent(app -> app.setPointLimit(1.0d, true));
                }
                break;
            case GO_BEHIND:
                AdaptiveCullNode.setExpansion(((Number) value).doubleValue());
                break;
            case BY_TAN:
                AdaptiveCullNode.setByTan((Boolean) value);
                break;
            case OVERLAP:
                AdaptiveCullNode.setSpread(((Number) value).doubleValue());
                break;
            case INFLATE:
                Filter3.setInflate(((Number) value).doubleValue());
                break;
            case HISTO_POINTS:
                histoPoints = (Boolean) value;

                updateLabel();
                break;
            case HISTO_SPIKES:
                histoSpikes = CollectionUtil.clamp(((Number) value).doubleValue(), 0.0, 1.0);

                updateLabel();
                break;
            default:
                return false;
        }

        view.ifPresent(GraphView::recompute);
        view.ifPresent(GraphView::redrawPlot);

        return true;
    }

    @Override
    public EditMode checkEnabled(PropertyKey key, Object value) {
        return EditMode.ENABLED;
    }

    private Optional<GraphView> findView() {
        return AppContext3.findCurrent().map(app -> {
            for (CaptureSource source : app.getCaptureSources(Measure2.VIEW3D)) {
                GraphView view = GraphView.of(source);

                if (view != null) {
                    return view;
                }
            }

            return null;
        });
    }

    // Decodes the string table from its two XOR-masked blocks
    private static final String[] strings() {
        String[] r = new String[26];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\u0007';
        int offset = -1;
        int key = 47;
        boolean lastBlock = false;

        while (true) {
            if (data.isEmpty()) return r; // the table is empty: the strings stay unset
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;

            do {
                int mask;

                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 22;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            r[count++] = new String(chars).intern();

            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
            } else if (lastBlock) {
                return r;
            } else {
                data = "";
                dataLength = data.length();
                segmentLength = '\u000f';
                offset = -1;
                key = 38;
                lastBlock = true;
            }
        }
    }

    static {
        texts = strings();
    }
}

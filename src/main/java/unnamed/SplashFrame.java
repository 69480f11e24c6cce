package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class SplashFrame extends JFrame implements Reporter, KeyMatcher {
    private static final long serialVersionUID = 1L;
    private AppContext appContext;
    static ResourceLocator imageResources;

    static boolean ready;
    private ProgressPanel progress;
    private JLabel statusLabel;

    static Point dragOrigin;



    @Override
    public void report(String s1) {
        statusLabel.setText(s1+" ");
    }

    @Override
    public void setProgress(double p) {
        int max = this.progress.getProgressBar().getMaximum();
        int min = this.progress.getProgressBar().getMinimum();
        this.progress.getProgressBar().setValue((int)(min + (max - min) * p));
    }

    @Override
    public void finish() {
        this.setVisible(false);
    }

    /**
     * Builds the splash window for the given project.
     */
    public SplashFrame(AppContext appContext, String appTitle, Project prj) {
        try {
            setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getDefaultUrl()));
            this.appContext = appContext;
            Container contentPane = getContentPane();
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setTitle(appTitle);
            setUndecorated(true);
            dragOrigin = null;
            addMouseListener(new DragStartListener(this));
            addMouseMotionListener(new WindowDragListener(this));

            {
                Container cont0 = getContentPane();
                cont0.setLayout(new MigLayout("",
                    SplashFrame.strings[30],
                    SplashFrame.strings[37]
                ));
            }
            JPanel northPanel = new JPanel();
            {
                {
                    Border b0 =new EtchedBorder(EtchedBorder.LOWERED, null, null);
                    northPanel.setBorder(b0);
                    Color c0 = UIManager.getColor(SplashFrame.strings[27]);
                    northPanel.setBackground(c0);
                    contentPane.add(northPanel, SplashFrame.strings[6]);
                    northPanel.setLayout(new MigLayout("",
                            SplashFrame.strings[12],
                            SplashFrame.strings[11]
                    ));
                }
                JPanel northInnerPanel = new JPanel();
                northPanel.add(northInnerPanel, SplashFrame.strings[1]);

                {
                    northInnerPanel.setLayout(new MigLayout("",
                            SplashFrame.strings[23],
                            SplashFrame.strings[21]));
                }

                {
                    if (prj == null) {
                        Log.v.error(SplashFrame.strings[2]);
                        System.exit(1);
                    }
                }

                {

                    String topString = prj.getName();
                    JLabel top = new JLabel(topString);
                    northInnerPanel.add(top, SplashFrame.strings[17]);
                    top.setHorizontalAlignment(SwingConstants.CENTER);
                    {
                        java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[47], Font.BOLD, 14);
                        top.setFont(f0);
                    }
                }
                {
                    String versionString = prj.getVersionLabel()+ SplashFrame.strings[19] + prj.getOwner();
                    JLabel labelVersion = new JLabel(versionString);
                    northInnerPanel.add(labelVersion, SplashFrame.strings[13]);
                    labelVersion.setHorizontalAlignment(SwingConstants.CENTER);
                    {
                        java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[28], Font.BOLD, 14);
                        labelVersion.setFont(f0);
                    }
                }

                {
                    String licString = BundledMessage.lookupOrDefault(SplashFrame.strings[3]) + SplashFrame.strings[5] + prj.getOwner();
                    JLabel lblLIC = new JLabel(licString);
                    northInnerPanel.add(lblLIC, SplashFrame.strings[38]);
                    lblLIC.setHorizontalAlignment(SwingConstants.CENTER);
                    {
                        java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[28], Font.BOLD, 14);
                        lblLIC.setFont(f0);
                    }
                }
            }


            JPanel middlePanel = new JPanel();
            northPanel.add(middlePanel, SplashFrame.strings[9]);
            {
                middlePanel.setLayout(new MigLayout("",
                        SplashFrame.strings[41],    // Layout Column constraints
                        SplashFrame.strings[31]
                ));
            }

            JLabel labelHostName = new JLabel(BundledMessage.lookupOrDefault(SplashFrame.strings[26]));
            middlePanel.add(labelHostName, SplashFrame.strings[36]);
            {
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[25], Font.PLAIN, 10);
                    labelHostName.setFont(f0);
                }

                JLabel labelHostNameValue = new JLabel(appContext.getHostName());
                middlePanel.add(labelHostNameValue, SplashFrame.strings[42]);
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[22], Font.PLAIN, 10);
                    labelHostNameValue.setFont(f0);
                }
            }


            JLabel profileLabel = new JLabel(BundledMessage.lookupOrDefault(SplashFrame.strings[8]));
            middlePanel.add(profileLabel, SplashFrame.strings[34]);
            {
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[22], Font.PLAIN, 10);
                    profileLabel.setFont(f0);
                }
                JLabel titleField = new JLabel(prj.getTitle());
                middlePanel.add(titleField, SplashFrame.strings[35]);
                titleField.setToolTipText(titleField.getText());
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[22], Font.PLAIN, 10);
                    titleField.setFont(f0);
                }
                {
                    titleField.setMaximumSize(new Dimension(430,20));
                }
                SwingHelper.addPathDropListener(this, titleField, prj.descriptor());
            }

            JLabel pathLabel = new JLabel(BundledMessage.lookupOrDefault(SplashFrame.strings[43]));
            middlePanel.add(pathLabel, SplashFrame.strings[46]);

            {
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[22], Font.PLAIN, 10);
                    pathLabel.setFont(f0);
                }

                Path path = appContext.pathFor(prj, false);
                JLabel titlePathField = new JLabel(path.toString());
                middlePanel.add(titlePathField, SplashFrame.strings[10]);
                titlePathField.setToolTipText(titlePathField.getText());
                {
                    java.awt.Font f0 = new java.awt.Font(SplashFrame.strings[22], Font.PLAIN, 10);
                    titlePathField.setFont(f0);
                }
                {
                    titlePathField.setMaximumSize(new Dimension(430,20));
                }
                SwingHelper.addPathDropListener(this, titlePathField, path);
            }


            JPanel bottomPanel = new JPanel();
            bottomPanel.setBorder(null);
            getContentPane().add(bottomPanel, SplashFrame.strings[49]);
            {
                bottomPanel.setLayout(new MigLayout("",
                        SplashFrame.strings[24],
                        SplashFrame.strings[40]
                ));
            }

            JLabel bottomLabel_3 = new JLabel("");
            bottomLabel_3.setIcon(ResourceLocator.getVariantIcon(false));
            bottomPanel.add(bottomLabel_3, SplashFrame.strings[29]);

            {
                Locale l = BundledMessage.currentLocale();
                String language = l.getDisplayLanguage(l);
                JLabel lblLang = new JLabel();
                lblLang.setText(language);
                lblLang.setHorizontalAlignment(SwingConstants.LEFT);
                Font f0 = new java.awt.Font(SplashFrame.strings[28], Font.ITALIC, 9);
                lblLang.setFont(f0);
                bottomPanel.add(lblLang, SplashFrame.strings[39]);
            }

            JLabel labelVersion = new JLabel();
            String versionString = Message2.format(SplashFrame.strings[48], new Object[0]);
            versionString += appContext.getProfile().getInfo().getLabel();
            versionString += SplashFrame.strings[32] + BuildInfo.getVersionText();
            versionString += SplashFrame.strings[32] + BuildInfo.getBuildDate();
            if (Feature2.SafeMode.isEnabled()) {
                String safe = Message2.format(SplashFrame.strings[14], new Object[0]);
                versionString += SplashFrame.strings[33] + safe;
            }
            labelVersion.setText(versionString);
            labelVersion.setHorizontalAlignment(SwingConstants.RIGHT);
            labelVersion.setFont(new java.awt.Font(SplashFrame.strings[28], Font.ITALIC, 9));
            bottomPanel.add(labelVersion, SplashFrame.strings[18]);
            JPanel progressPanel = new JPanel();
            getContentPane().add(progressPanel, SplashFrame.strings[7]);
            {
                MigLayout l = new MigLayout(SplashFrame.strings[44], SplashFrame.strings[0], SplashFrame.strings[15]);
                progressPanel.setLayout(l);
            }
            statusLabel = new JLabel(SplashFrame.strings[20]);
            statusLabel.setFont(new java.awt.Font(SplashFrame.strings[22], Font.ITALIC, 10));
            progressPanel.add(statusLabel,SplashFrame.strings[45]);

            {
                progress = new ProgressPanel();
                {
                    progress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
                {
                    progress.getProgressBar().setBounds(10, 260, 348, 18);
                }
                progressPanel.add(progress.getProgressBar(), SplashFrame.strings[16]);
            }
            setSize(508, 375);
            pack();
            setLocationRelativeTo(null);


            if (Feature2.TOUCH_SCREEN.isEnabled()) {
                setAlwaysOnTop(true);
                toFront();
            }

        } catch (IllegalArgumentException | SecurityException ex) {
            Log.v.error(ex.getMessage());
            Log.v.info(SplashFrame.strings[4]);
            System.exit(0);
        }
    }

    @Override
    public boolean matches(KeyEvent event) {
        return true;
    }

    private static final String[] strings;

    // Decodes the string table at class load.
    static {
        String[] decoded = new String[50];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000e';
        int pos = -1;
        outer: while (!data.isEmpty()) { // the table is empty: the strings stay unset
            int keyBase = 3;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = keyBase;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '#';
                                    pos = -1;
                                    break;
                            }
                            keyBase = 35;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = key;
                    char[] target = buffer;
                    int slot = index;
                    while (true) {
                        char ch = target[slot];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 26;
                                break;
                            case 1:
                                mask = 47;
                                break;
                            case 2:
                                mask = 115;
                                break;
                            case 3:
                                mask = 93;
                                break;
                            case 4:
                                mask = 119;
                                break;
                            case 5:
                                mask = 41;
                                break;
                            default:
                                mask = 9;
                                break;
                        }
                        target[slot] = (char) (ch ^ (xorKey ^ mask));
                        index++;
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = key;
                        target = buffer;
                        slot = key;
                    }
                }
            }
        }
        strings = decoded;
        imageResources = new ResourceLocator();
    }
}

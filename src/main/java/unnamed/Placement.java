package unnamed;

import annotations.Nullable;

/**
 * One campaign's place in a level group: the campaign's name and its item list (the level's entries). It shows as a
 * row of the project tree holding one row per candidate of the list; selected, it shows the campaign's cloud as the
 * view of that campaign sees it.
 */
public class Placement implements TreeElement, EvalContext, OPlace {

    private final String name;
    private final ItemList2 itemList;

    public Placement(String name, ItemList2 itemList) {
        this.name = name;
        this.itemList = itemList;
    }

    public String getName() {
        return name;
    }

    public ItemList2 getItemList() {
        return itemList;
    }

    /** The row of the placement with a row for each candidate of its list (counted when asked). */
    public SceneNode toEntries(boolean includeSize) {
        SceneNode sceneNode = new SceneNode();
        sceneNode.setOwner(new NodeData(this));
        // One child row per candidate, in the order the list gives them.
        for (Candidate candidate : itemList.getCandidates()) {
            SceneNode child = new SceneNode();
            child.setOwner(new NodeData(candidate, itemList));
            sceneNode.addChild(child);
        }
        // The size is counted only when asked; toElement never asks for it.
        if (includeSize) {
            sceneNode.size();
        }
        return sceneNode;
    }

    @Override
    public SceneNode toElement(boolean toplevel) {
        // The top-level flag is ignored, so the row is the same either way.
        return toEntries(false);
    }

    /** The site node the placement shows when selected (Session.showFilter): its item list. */
    public ItemList2 getFilter() {
        // Returns the held list itself, the same object getItemList gives.
        return itemList;
    }

    @Override
    public String toString() {
        return name;
    }
}

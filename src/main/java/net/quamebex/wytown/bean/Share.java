package net.quamebex.wytown.bean;

/**
 * A tile of the share grid: the index the click dispatches on, its name and its icon.
 */
public class Share {
    private int index;
    private String name;
    private int iconRes;

    public Share(int index, String name, int iconRes) {
        this.index = index;
        this.name = name;
        this.iconRes = iconRes;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}

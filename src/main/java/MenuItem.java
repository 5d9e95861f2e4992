final public class MenuItem {

    public String name;
    public String[] labels = new String[4];
    public int width;
    public int height;

    /**
     * extra is accepted but never stored.
     */
    public MenuItem(String name, String s1, String s2, String s3, String s4, int width, int height, int extra) {
        this.name = name;
        this.labels[0] = s1;
        this.labels[1] = s2;
        this.labels[2] = s3;
        this.labels[3] = s4;
        this.width = width;
        this.height = height;
    }
}

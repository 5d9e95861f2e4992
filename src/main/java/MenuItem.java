/**
 * Holds a named menu entry with four label texts and a width and height; the constructor's last
 * argument is not stored.
 */
final public class MenuItem {

    public String name;
    public String[] labels = new String[4];
    public int width;
    public int height;

    public MenuItem(String name, String label1, String label2, String label3, String label4, int width, int height, int extra) {
        this.name = name;
        this.labels[0] = label1;
        this.labels[1] = label2;
        this.labels[2] = label3;
        this.labels[3] = label4;
        this.width = width;
        this.height = height;
    }
}

package brameza.model;

/**
 * A media folder shown in the grid. The id is the database row id, 0 for folders found on disk.
 */
public class Folder {
    private String path;
    private String name;
    private int id;

    public Folder(String path, String name, int id) {
        this.path = path;
        this.name = name;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}

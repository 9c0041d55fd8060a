/*
 * Places one Config cell in the grid of a Datas entry by row and column with a size_x by size_y
 * span, parsed by Gson under those exact key names. Title, col and both sizes have setters, so
 * callers can adjust the cell after parsing, while row stays as parsed.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Layout implements Serializable {
    private String title;
    private int row;
    private int col;
    private int size_x;
    private int size_y;
    private Config config;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getSize_x() {
        return size_x;
    }

    public void setSize_x(int size_x) {
        this.size_x = size_x;
    }

    public int getSize_y() {
        return size_y;
    }

    public void setSize_y(int size_y) {
        this.size_y = size_y;
    }

    public Config getConfig() {
        return config;
    }
}

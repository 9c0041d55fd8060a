/*
 * Episode listing for one series with paging counters, reachable as Data.teleplay. Unlike most
 * beans here, every field has a setter, so callers can build or adjust one in code. Nothing keeps
 * total, page, pageSize and epInfo consistent with each other, and the setters store values
 * without checks.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class Teleplay implements Serializable {
    private String name;
    private String ctg;
    private String vid;
    private int total;
    private int page;
    private int pageSize;
    private List<EpInfo> epInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCtg() {
        return ctg;
    }

    public void setCtg(String ctg) {
        this.ctg = ctg;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<EpInfo> getEpInfo() {
        return epInfo;
    }

    /**
     * Keeps the given list reference, so later changes to that list show up here.
     */
    public void setEpInfo(List<EpInfo> epInfo) {
        this.epInfo = epInfo;
    }
}

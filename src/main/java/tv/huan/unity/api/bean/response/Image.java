/*
 * One item of Data.images, holding a picture, a background picture and text content, each null
 * when absent from the JSON.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Image implements Serializable {
    private String pic;
    private String picBg;
    private String content;

    public String getPic() {
        return pic;
    }

    public String getPicBg() {
        return picBg;
    }

    public String getContent() {
        return content;
    }
}

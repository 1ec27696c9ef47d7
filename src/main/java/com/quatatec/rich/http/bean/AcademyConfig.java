package com.quatatec.rich.http.bean;

import java.io.Serializable;

/**
 * One academy header shortcut: title, icon and the page it opens.
 */
public class AcademyConfig implements Serializable {
    private String title;
    private String iconUrl;
    private String h5Url;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getH5Url() {
        return h5Url;
    }
}

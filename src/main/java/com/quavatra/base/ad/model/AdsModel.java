package com.quavatra.base.ad.model;

import java.util.List;

/**
 * The parsed spashad.json: its version and its ads.
 */
public class AdsModel {
    private int version;
    private List<AdModel> list;

    public void setVersion(int version) {
        this.version = version;
    }

    public List<AdModel> getList() {
        return list;
    }

    public void setList(List<AdModel> list) {
        this.list = list;
    }
}

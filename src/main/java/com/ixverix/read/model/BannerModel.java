package com.ixverix.read.model;

import java.io.Serializable;

/**
 * A home banner: the novel it opens and its picture.
 */
public class BannerModel implements Serializable {

    public String novelId;
    public String imgUrl;
    public String desc;
}

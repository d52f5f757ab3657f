package com.ixverix.read.model;

import java.io.Serializable;

/**
 * A novel category from getSortList.
 */
public class SortModel implements Serializable {

    public String sortId;
    public String sortName;
    public String sortCount;
    public String superSortName;
}

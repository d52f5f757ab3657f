package com.ixverix.read.model;

import java.io.Serializable;

/**
 * A payment order (declared by the reader, not yet filled by any call).
 */
public class OrderModel implements Serializable {
}

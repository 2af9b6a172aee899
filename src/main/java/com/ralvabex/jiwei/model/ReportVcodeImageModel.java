/*
 * Holds a single src string for an image and is Serializable.
 */
package com.ralvabex.jiwei.model;

import java.io.Serializable;

public class ReportVcodeImageModel implements Serializable {
    public String src;
}

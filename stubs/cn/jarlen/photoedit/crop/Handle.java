// Stand-in for cn.jarlen.photoedit (not served): the parts of the crop window a touch can grab.
package cn.jarlen.photoedit.crop;

public enum Handle {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
}

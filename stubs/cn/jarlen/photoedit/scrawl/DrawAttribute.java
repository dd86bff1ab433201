// Stand-in for cn.jarlen.photoedit (not served): the brush kinds of the drawing board.
package cn.jarlen.photoedit.scrawl;

public class DrawAttribute {
    public enum DrawStatus {
        /** A round pen in one colour. */
        PEN_WATER
    }
}

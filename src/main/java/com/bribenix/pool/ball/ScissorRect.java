/*
 * Pixel rectangle for glScissor, filled by ClipLayer.prepare with left, top, width and height.
 */
package com.bribenix.pool.ball;

final class ScissorRect {
    public int left;
    public int top;
    public int width;
    public int height;
}

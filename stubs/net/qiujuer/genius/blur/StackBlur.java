// Small replacement for the Genius-Android blur library's StackBlur: a stack blur in Java
// (triangle-weighted running sums per row, then per column; alpha is kept).
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    /** Blurs original with the given radius; a copy is blurred unless it may be reused. */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && original.isMutable()
                ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1)
            return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++)
            blur(pix, y * w, 1, w, radius, line);
        for (int x = 0; x < w; x++)
            blur(pix, x, w, h, radius, line);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Output(x) = sum of (r+1-|i|) * v[x+i] over i in [-r, r], divided by (r+1)^2; edges clamp.
    private static void blur(int[] pix, int start, int step, int n, int r, int[] line) {
        for (int i = 0; i < n; i++)
            line[i] = pix[start + i * step];
        int div = (r + 1) * (r + 1);
        for (int shift = 0; shift <= 16; shift += 8) {
            int sum = 0, in = 0, out = 0;
            for (int j = -r; j <= r; j++)
                sum += (r + 1 - Math.abs(j)) * ch(line, j, n, shift);
            for (int j = 1; j <= r + 1; j++)
                in += ch(line, j, n, shift);
            for (int j = -r; j <= 0; j++)
                out += ch(line, j, n, shift);
            for (int x = 0; x < n; x++) {
                int p = start + x * step;
                pix[p] = (pix[p] & ~(0xff << shift)) | ((sum / div) << shift);
                sum += in - out;
                in += ch(line, x + r + 2, n, shift) - ch(line, x + 1, n, shift);
                out += ch(line, x + 1, n, shift) - ch(line, x - r, n, shift);
            }
        }
    }

    private static int ch(int[] line, int i, int n, int shift) {
        return (line[i < 0 ? 0 : i >= n ? n - 1 : i] >> shift) & 0xff;
    }
}

/*
 * Copies, for each inset type, the rectangles and safe rectangles of a WindowInsetsState into
 * fixed rows at construction; subclasses supply build().
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public abstract class InsetsRectCache {
    public final Rect[][] rectsByType;
    public final Rect[][] safeRectsByType;

    public InsetsRectCache(WindowInsetsState insets) {
        Rect[][] rectArr = new Rect[10][];
        this.rectsByType = rectArr;
        this.safeRectsByType = new Rect[10][];
        fillRects(insets);
    }

    public final void onReceiveSignal() {
    }

    public void fillRects(WindowInsetsState insets) {
        // Inset types are single bits from 1 up to 512.
        for (int type = 1; type <= 512; type <<= 1) {
            List rects = insets.impl.rectsForType(type);
            // InsetTypes.indexOf picks the row for each bit; the ten bits from 1 to 512 fill the
            // ten rows.
            int index = InsetTypes.indexOf(type);
            Rect[] rectsRow = (Rect[]) rects.toArray(new Rect[rects.size()]);
            this.rectsByType[index] = rectsRow;
            // Type 8 gets no safe rects, so its row in safeRectsByType stays null.
            if (type != 8) {
                List safeRects = insets.impl.safeRectsForType(type);
                Rect[] safeRectsRow = (Rect[]) safeRects.toArray(new Rect[safeRects.size()]);
                this.safeRectsByType[index] = safeRectsRow;
            }
        }
    }

    /**
     * Fills the rows from a new, empty WindowInsetsState.
     */
    public InsetsRectCache() {
        this(new WindowInsetsState());
    }

    public abstract WindowInsetsState build();
}

// Stand-in for ML Kit's BarcodeScanner: ZXing decodes every code
// of the allowed formats in the frame's Y plane. Format codes are ML Kit's, 1 << index in FORMATS
// (CODE_128 = 1 ... QR_CODE = 256 ... AZTEC = 4096). No code found is a success with an empty list.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanner {
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC);

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final GenericMultipleBarcodeReader reader =
            new GenericMultipleBarcodeReader(new MultiFormatReader());
    private volatile boolean closed;

    /**
     * A class with a public constructor here; in ML Kit, BarcodeScanner is an interface obtained
     * only through BarcodeScanning.getClient.
     */
    public BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> allowed = new ArrayList<>();
        for (int i = 0; i < FORMATS.size(); i++) if (options.allows(1 << i)) allowed.add(FORMATS.get(i));
        hints.put(DecodeHintType.POSSIBLE_FORMATS, allowed);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<Barcode>> process(InputImage input) {
        if (closed) return new Task<>(null, new IllegalStateException("scanner is closed"));
        List<Barcode> barcodes = new ArrayList<>();
        try {
            Image image = input.getMediaImage();
            Image.Plane luma = image.getPlanes()[0];
            ByteBuffer buffer = luma.getBuffer().duplicate();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            int w = image.getWidth();
            int h = image.getHeight();
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, luma.getRowStride(), h, 0, 0, w, h, false)));
            // Decoding runs synchronously on the calling thread here, and the task comes back
            // already complete; ML Kit's process returns at once and decodes in the background.
            for (Result r : reader.decodeMultiple(bitmap, hints)) {
                barcodes.add(new Barcode(r.getText(), 1 << FORMATS.indexOf(r.getBarcodeFormat()),
                        bounds(r.getResultPoints(), w, h, input.getRotationDegrees())));
            }
        } catch (NotFoundException none) {
            // No code in this frame: an empty list.
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
        return new Task<>(barcodes, null);
    }

    public void close() {
        closed = true;
    }

    /** The points' bounding box, turned into the upright frame. */
    private static Rect bounds(ResultPoint[] points, int w, int h, int rotation) {
        Rect box = null;
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p == null) continue;
            int x = (int) p.getX();
            int y = (int) p.getY();
            if (box == null) box = new Rect(x, y, x, y);
            else box.union(x, y);
        }
        if (box == null) return null;
        switch (rotation) {
            case 90: return new Rect(h - box.bottom, box.left, h - box.top, box.right);
            case 180: return new Rect(w - box.right, h - box.bottom, w - box.left, h - box.top);
            case 270: return new Rect(box.top, w - box.right, box.bottom, w - box.left);
            default: return box;
        }
    }
}

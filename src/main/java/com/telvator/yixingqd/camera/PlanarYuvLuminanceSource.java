/*
 * Exposes a rectangular crop of the luminance bytes of a camera frame to ZXing without copying the
 * frame. Each read finds a crop pixel at (y+top)*dataWidth+left+x in the full buffer. getRow and
 * getMatrix give grey bytes for decoding, and renderBitmap draws the crop as a grey image.
 */
package com.telvator.yixingqd.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYuvLuminanceSource extends LuminanceSource {
    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public PlanarYuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
      super(width, height);
      // Only the right and bottom edges of the crop are checked against the frame size.
      if(left + width <= dataWidth && top + height <= dataHeight) {
        this.data = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
      } else {
        throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
      }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
      if(y < 0 || y >= this.getHeight()) {
        throw new IllegalArgumentException("Requested row is outside the image: " + y);
      } else {
        int width = this.getWidth();
        if(row == null || row.length < width) {
          row = new byte[width];
        }

        // With dataWidth 640, top 100, left 50 and y 2, the row starts at 102*640+50=65330.
        int offset = (y + this.top) * this.dataWidth + this.left;
        System.arraycopy(this.data, offset, row, 0, width);
        return row;
      }
    }

    @Override
    public byte[] getMatrix() {
      int width = this.getWidth();
      int height = this.getHeight();
      if(width == this.dataWidth && height == this.dataHeight) {
        // When the crop is the whole frame, the caller gets the backing array itself rather than a
        // copy.
        return this.data;
      } else {
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = this.top * this.dataWidth + this.left;
        // A full-width crop has contiguous rows, so a single copy suffices.
        if(width == this.dataWidth) {
          System.arraycopy(this.data, inputOffset, matrix, 0, area);
          return matrix;
        } else {
          byte[] yuv = this.data;

          for(int y = 0; y < height; ++y) {
            int outputOffset = y * width;
            System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
            // Steps a whole frame row, skipping the bytes outside the crop.
            inputOffset += this.dataWidth;
          }

          return matrix;
        }
      }
    }

    public Bitmap renderBitmap() {
      int width = this.getWidth();
      int height = this.getHeight();
      int[] pixels = new int[width * height];
      byte[] yuv = this.data;
      int inputOffset = this.top * this.dataWidth + this.left;

      for(int y = 0; y < height; ++y) {
        int outputOffset = y * width;

        for(int x = 0; x < width; ++x) {
          int grey = yuv[inputOffset + x] & 255;
          // grey*65793 writes the byte into the red, green and blue bytes and the OR sets alpha to
          // 0xFF; grey 0x80 gives 0xFF808080.
          pixels[outputOffset + x] = -16777216 | grey * 65793;
        }

        inputOffset += this.dataWidth;
      }

      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return bitmap;
    }
  }

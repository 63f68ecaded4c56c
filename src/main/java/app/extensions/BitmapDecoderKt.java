/*
 * Decodes an image stream into a bitmap shrunk to roughly a requested size, using two passes over
 * streams from the same factory. The first pass reads only the bounds and MIME type.
 * calculateInSampleSize turns those bounds and the requested size into a power-of-two ratio, and
 * the sample method adjusts it. The second pass then decodes pixels at that sampling from a
 * reopened stream. The result is null when no stream opens, the format is not recognized, or the
 * second pass fails.
 */
package app.extensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import app.android.BitmapFactoryOptionsKt;

import files.StreamRetryKt;

import java.io.InputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import logging.AppLogHub;

public final class BitmapDecoderKt {
   /**
    * Both receiver dimensions must be positive, or IllegalArgumentException is thrown. reqWidth
    * and reqHeight are used as divisors, so a zero there throws ArithmeticException.
    */
   public static final int calculateInSampleSize(Size size, int reqWidth, int reqHeight) {
      Intrinsics.checkNotNullParameter(size, "<this>");
      int width = size.getWidth();
      int height = size.getHeight();
      int valid;
      if (width > 0) {
         valid = 1;
      } else {
         valid = 0;
      }

      if (valid != 0) {
         if (height > 0) {
            valid = 1;
         } else {
            valid = 0;
         }

         if (valid == 0) {
            throw new IllegalArgumentException("Failed requirement.");
         }
      } else {
         throw new IllegalArgumentException("Failed requirement.");
      }

      // Takes the larger of the two integer ratios, floored at 1. For 4000x3000 against 1000x1000
      // it is max(4, 3) = 4, and an image smaller than requested gives 1.
      int ratio = RangesKt.coerceAtLeast(1, RangesKt.coerceAtLeast(width / reqWidth, height / reqHeight));
      // Doubles from 1 until the candidate reaches the ratio. A ratio of 3 walks 1, 2, 4 and
      // returns 4, and a ratio of 4 also returns 4, so the image is shrunk at least as much as
      // asked.
      int candidate = 1;
      int sampleSize;

      // smallest power of two that is not below the ratio
      while (true) {
         sampleSize = candidate;
         if (ratio > candidate) {
            candidate *= 2;
            continue;
         }

         break;
      }

      return sampleSize;
   }

   public static final Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, SampleSizeMethod sampleMethod, Function0<? extends InputStream> factory) {
      Intrinsics.checkNotNullParameter(sampleMethod, "sampleMethod");
      Intrinsics.checkNotNullParameter(factory, "factory");
      BitmapFactory.Options options = new BitmapFactory.Options();
      // This pass only fills outWidth, outHeight and outMimeType and allocates no pixels.
      options.inJustDecodeBounds = true;
      InputStream stream = factory.invoke();
      if (stream == null) {
         return null;
      } else {
         Throwable boundsFailure = null;

         // Errors in this pass propagate once the stream is closed, unlike the second pass, whose
         // errors are logged.
         try {
            BitmapFactory.decodeStream(stream, null, options);
         } catch (Throwable boundsError) {
            boundsFailure = boundsError;
            throw boundsError;
         } finally {
            CloseableKt.closeFinally(stream, boundsFailure);
         }

         String mimeType = options.outMimeType;
         // A null MIME type means the bounds pass did not recognize the data, so no pixel decode
         // is tried.
         if (mimeType == null) {
            AppLogHub.ROOT.debug("Mime type was not found");
            return null;
         } else {
            // The same options object is reused, so inJustDecodeBounds must be reset or the second
            // decode would again yield no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleMethod.sample(calculateInSampleSize(new Size(options.outWidth, options.outHeight), reqWidth, reqHeight));
            BitmapFactoryOptionsKt.setMutable(options, true);

            Bitmap bitmap;
            try {
               // The first stream is already closed, so a fresh one comes from reopen with the
               // factory. A null stream ends the call with null.
               InputStream reopened = StreamRetryKt.reopen(stream, factory);
               if (reopened == null) {
                  return null;
               }

               Throwable decodeFailure = null;
               try {
                  bitmap = BitmapFactory.decodeStream(reopened, null, options);
               } catch (Throwable decodeError) {
                  decodeFailure = decodeError;
                  throw decodeError;
               } finally {
                  CloseableKt.closeFinally(reopened, decodeFailure);
               }
            } catch (Throwable failure) {
               AppLogHub.ROOT.error(failure, "something went wrong while decoding a stream");
               bitmap = null;
            }

            if (bitmap != null) {
               AppLogHub.ROOT.debug("width = " + bitmap.getWidth() + " and height = " + bitmap.getHeight());
               return bitmap;
            } else {
               AppLogHub.ROOT.debug("failed to decode a bitmap");
               return null;
            }
         }
      }
   }
}

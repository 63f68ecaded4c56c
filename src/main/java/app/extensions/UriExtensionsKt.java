/*
 * Uri helpers that derive a file extension from a file or content URI and match the path against a
 * regex. They also decode a downsampled bitmap through BitmapDecoderKt, using a stream factory
 * that opens the URI through the ContentResolver.
 */
package app.extensions;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UriExtensionsKt {
   public static final String getFileExtension(Uri uri, ContentResolver contentResolver) {
      Intrinsics.checkNotNullParameter(uri, "<this>");
      Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
      String scheme = uri.getScheme();
      String extension = null;
      if (scheme == null) {
         return null;
      } else {
         // The hash picks a branch and equals confirms the scheme, so another scheme with the same
         // hash still falls through to null.
         switch (scheme.hashCode()) {
            case 3143036:
               if (scheme.equals("file")) {
                  String path = uri.getPath();
                  if (path != null) {
                     // The path is turned back into a file URL string because
                     // getFileExtensionFromUrl works on URL text.
                     String url = Uri.fromFile(new File(path)).toString();
                     Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                     extension = MimeTypeMap.getFileExtensionFromUrl(url);
                  }

                  return extension;
               }
               break;
            case 951530617:
               if (scheme.equals("content")) {
                  // For content URIs, the extension comes from the MIME type the resolver reports,
                  // not from the path.
                  return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
               }
         }

         return null;
      }
   }

   public static final boolean matchesPath(Uri uri, Pattern pattern) {
      Intrinsics.checkNotNullParameter(uri, "<this>");
      Intrinsics.checkNotNullParameter(pattern, "pattern");
      List<String> segments = uri.getPathSegments();
      Intrinsics.checkNotNullExpressionValue(segments, "getPathSegments(...)");
      return pattern.matcher(CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null)).matches();
   }

   public static final Bitmap loadBitmap(final Uri uri, final Context context, int reqWidth, int reqHeight) {
      Intrinsics.checkNotNullParameter(uri, "<this>");
      Intrinsics.checkNotNullParameter(context, "context");
      // Each call to the factory opens a new stream from the ContentResolver, which lets the
      // decoder read the content twice.
      return BitmapDecoderKt.decodeSampledBitmap(reqWidth, reqHeight, SampleSizeMethod.PowerOfTwo.INSTANCE, new Function0<InputStream>() {
         @Override
         public InputStream invoke() {
            InputStream stream;
            try {
               stream = context.getContentResolver().openInputStream(uri);
            } catch (Throwable error) {
               // Checked exceptions from openInputStream, such as FileNotFoundException, pass
               // through unchanged.
               throw sneakyThrow(error);
            }

            return stream;
         }
      });
   }

   // Rethrows checked exceptions unchanged without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

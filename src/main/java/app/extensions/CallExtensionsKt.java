/*
 * Suspends a coroutine until an OkHttp call completes and links the two in both directions.
 * Cancelling the coroutine cancels the call, and the enqueue callback resumes the coroutine with
 * either the response or the IOException. If the callback has already run, the function returns
 * its result directly; otherwise it returns the suspension marker.
 */
package app.extensions;

import java.io.IOException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class CallExtensionsKt {
   public static final Object await(final Call call, Continuation<? super Response> completion) {
      CancellableContinuationImpl continuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(completion), 1);
      final CancellableContinuation cancellable = continuation;
      continuation.initCancellability();
      // The handler is registered before enqueue so that a cancellation during the request reaches
      // call.cancel().
      continuation.invokeOnCancellation(new Function1<Throwable, Unit>() {
         @Override
         public Unit invoke(Throwable cause) {
            call.cancel();
            return Unit.INSTANCE;
         }
      });
      call.enqueue(new Callback() {
         @Override
         public void onFailure(Call failedCall, IOException error) {
            Intrinsics.checkNotNullParameter(failedCall, "call");
            Intrinsics.checkNotNullParameter(error, "t");
            Continuation target = cancellable;
            Result.Companion companion = Result.Companion;
            // Resuming with a failure makes the awaiting caller see the IOException thrown.
            target.resumeWith(ResultKt.createFailure(error));
         }

         @Override
         public void onResponse(Call respondedCall, Response response) {
            Intrinsics.checkNotNullParameter(respondedCall, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // If the coroutine was cancelled before the response could be delivered, this handler
            // closes the response so its body is not left open.
            cancellable.resume(response, new Function1<Throwable, Unit>() {
               @Override
               public Unit invoke(Throwable cause) {
                  response.close();
                  return Unit.INSTANCE;
               }
            });
         }
      });
      // COROUTINE_SUSPENDED means no callback has run yet, and the value arrives later through the
      // continuation.
      Object result = continuation.getResult();
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         DebugProbesKt.probeCoroutineSuspended(completion);
      }

      return result;
   }
}

/*
 * Wraps an OkHttp Call as a cold Observable that emits one Response asynchronously. Each
 * subscription clones the template call and hands the observer a CallDisposable that is also the
 * OkHttp callback. The clone is enqueued only if the observer did not dispose during onSubscribe.
 * The callback emits the response and completes, or signals an error; disposing cancels the clone
 * and suppresses later signals.
 */
package unnamed;

import com.pelveren.android.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

public final class CallObservable extends Observable<Response> {
  private final Call call;

  public CallObservable(Call call) {
    this.call = call;
  }

  @Override
  protected final void subscribeActual(Observer<? super Response> observer) {
    // An OkHttp Call can run only once, so each subscriber gets its own clone of the template.
    Call call = this.call.clone();
    CallDisposable disposable = new CallDisposable(call, observer);
    observer.onSubscribe(disposable);
    if (!disposable.isDisposed()) {
      call.enqueue(disposable);
    }
  }

  static final class CallDisposable implements Disposable, Callback {
    private Call call;
    private final Observer<? super Response> observer;
    private volatile boolean disposed;
    /**
     * Set just before onComplete so the catch block can tell an exception thrown by onComplete
     * from one thrown by onNext.
     */
    boolean completed = false;

    CallDisposable(Call call, Observer<? super Response> observer) {
      this.call = call;
      this.observer = observer;
    }

    @Override public final void onResponse(Call call, okhttp3.Response response) throws IOException {
      // A response that arrives after dispose is closed here, because no observer will read its
      // body.
      if (disposed) {
        response.close();
        return;
      }
      try {
        observer.onNext(new Response(response));
        if (!disposed) {
          completed = true;
          observer.onComplete();
        }
      } catch (Throwable t) {
        Exceptions.throwIfFatal(t);
        // If onComplete itself threw, the observer has already terminated, so the error goes to
        // the global RxJava handler instead of a second terminal event.
        if (completed) {
          RxJavaPlugins.onError(t);
        } else if (!disposed) {
          try {
            observer.onError(t);
          } catch (Throwable t2) {
            Exceptions.throwIfFatal(t2);
            RxJavaPlugins.onError(new CompositeException(t, t2));
          }
        }
      }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
      // A cancelled call, such as one cancelled by dispose(), reports nothing to the observer.
      if (call.isCanceled()) return;
      try {
        observer.onError(e);
      } catch (Throwable t) {
        Exceptions.throwIfFatal(t);
        RxJavaPlugins.onError(new CompositeException(e, t));
      }
    }

    @Override
    public final void dispose() {
      disposed = true;
      call.cancel();
    }

    @Override
    public final boolean isDisposed() {
      return disposed;
    }
  }
}

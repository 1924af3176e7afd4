/*
 * Blocking counterpart of the asynchronous call wrapper. Each subscription clones the call, gives
 * the observer a disposable that cancels the clone, then runs it with execute() on the subscribing
 * thread. It emits one Response and completes, or signals an error.
 */
package unnamed;

import com.pelveren.android.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.Call;

public final class SyncCallObservable extends Observable<Response> {
  private final Call call;

  public SyncCallObservable(Call call) {
    this.call = call;
  }

  @Override
  protected final void subscribeActual(Observer<? super Response> observer) {
    Call call = this.call.clone();
    SyncCallDisposable disposable = new SyncCallDisposable(call);
    observer.onSubscribe(disposable);
    // Disposing inside onSubscribe skips the network call entirely.
    if (disposable.isDisposed()) return;

    boolean completed = false;
    try {
      okhttp3.Response response = call.execute();
      // Rechecked after the blocking call, since dispose() may run on another thread meanwhile; an
      // execute() that fails after disposal reaches the catch, where the error is dropped.
      if (!disposable.isDisposed()) {
        observer.onNext(new Response(response));
      }
      if (!disposable.isDisposed()) {
        completed = true;
        observer.onComplete();
      }
    } catch (Throwable t) {
      Exceptions.throwIfFatal(t);
      // An exception from onComplete cannot become a second terminal signal, so it goes to the
      // global RxJava handler.
      if (completed) {
        RxJavaPlugins.onError(t);
      } else if (!disposable.isDisposed()) {
        try {
          observer.onError(t);
        } catch (Throwable t2) {
          Exceptions.throwIfFatal(t2);
          RxJavaPlugins.onError(new CompositeException(t, t2));
        }
      }
    }
  }

  static final class SyncCallDisposable implements Disposable {
    private Call call;
    private volatile boolean disposed;

    SyncCallDisposable(Call call) {
      this.call = call;
    }

    @Override
    public void dispose() {
      disposed = true;
      call.cancel();
    }

    @Override
    public boolean isDisposed() {
      return disposed;
    }
  }
}

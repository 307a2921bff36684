package typed;

import androidx.annotation.NonNull;

import binding.Subscriber;

/**
 * 可绑定 <br/>
 */
public interface Bindable<T extends Bindable<T>> {

    /**
     * 绑定<br/>
     */
    @NonNull
    <U> T bind(@NonNull Class<U> type, @NonNull Subscriber<? super U> consumer);
}

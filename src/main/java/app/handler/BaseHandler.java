package app.handler;

/**
 * Base presenter. PayBaseDialog attaches itself in onCreate and detaches in dismiss; the view is
 * passed as Object because the dialog is typed PayBaseDialog, not V.
 */
public class BaseHandler<V> {
    private V view;

    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        this.view = (V) view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}

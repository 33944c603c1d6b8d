package in.garritra.f;

public interface ItemPositionCallback<T> {
    void onItemPosition(T item, int pos);
}

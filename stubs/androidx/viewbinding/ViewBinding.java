// Stand-in for androidx.viewbinding (not served on Maven Central): the interface the generated bindings implement.
package androidx.viewbinding;

public interface ViewBinding {
    android.view.View getRoot();
}

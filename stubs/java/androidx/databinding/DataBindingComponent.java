// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates
// (it holds the instance binding adapters; this app has none, so it is empty).
package androidx.databinding;

public interface DataBindingComponent {
}

// Stand-in for androidx.databinding.DataBindingComponent from androidx.databinding:databinding-runtime,
// which no Maven repository here serves. The app passes it through to its binding classes only.
package androidx.databinding;

public interface DataBindingComponent {
}

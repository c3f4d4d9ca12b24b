/*
 * Abstract base that extends the AndroidX Fragment and adds no members or behavior.
 */
package app.devicemanagement;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}

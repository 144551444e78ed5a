package app.gifts;

import androidx.fragment.app.Fragment;

// Empty base of the bottom sheet container; the coin store and the gifts sheet are added over it
public class EmptySheetFragment extends Fragment {
}

/*
 * Adds view binding to BaseFragment: onCreateView runs the base setup, asks the subclass for a
 * binding, and publishes the binding's root as both rootView and the returned view.
 */
package app.ftf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

public abstract class BindingFragment<B extends ViewBinding> extends BaseFragment {

   public B binding;

    public abstract B createBinding(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = createBinding(inflater, container);
        rootView = binding.getRoot();
        return rootView;
    }
}

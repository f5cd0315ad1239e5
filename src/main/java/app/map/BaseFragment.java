/*
 * Stores the host MainDrawerActivity in onAttach for subclasses, which are also click listeners;
 * attaching to any other activity fails the cast.
 */
package app.map;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elluminati.eber.MainDrawerActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected MainDrawerActivity drawerActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        drawerActivity = (MainDrawerActivity) context;
    }
}

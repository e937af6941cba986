/*
 * Shows a bottom sheet for one app with its label, package and icon, plus three actions: hide or
 * unhide, uninstall, and open the system details screen. The AppInfo arrives through the fragment
 * arguments. The hidden list is loaded from LauncherPrefs when the view is built, edited in place
 * by the hide row and written back whole. Every action dismisses the sheet first and then saves or
 * starts an intent. Hide and unhide finish by calling back into the hosting MainActivity so its
 * shown lists can change. The uninstall request is started from the activity, so its result goes
 * to the activity rather than to this fragment.
 */
package com.obtaza.lightestlauncher.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtaza.lightestlauncher.R;
import com.obtaza.lightestlauncher.model.AppInfo;
import com.obtaza.lightestlauncher.ui.MainActivity;
import com.obtaza.lightestlauncher.utils.LauncherPrefs;

import java.util.List;

/**
 * Option sheet for one app: hide or unhide, uninstall, and open the system app details screen.
 */
public class AppInfoDialog extends BottomSheetDialogFragment {

    /**
     * Filled in onCreateView and shared by the hide-row handlers; null before the view is created.
     */
    List<String> hiddenApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so container only supplies layout params and the fragment
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.app_options_fragment, container, false);
        // The arguments must hold an AppInfo under "pInfo"; it is used below without a null check.
        final AppInfo info = getArguments().getParcelable("pInfo");
        RelativeLayout uninstallLayout = view.findViewById(R.id.uninstallLayout);
        RelativeLayout hideLayout = view.findViewById(R.id.hideLayout);
        RelativeLayout appInfoLayout = view.findViewById(R.id.appInfoLayout);
        // These are the hide row's own label and icon; the branch below sets their text and image
        // to match the action.
        TextView hideUnhideTextView = view.findViewById(R.id.appName1);
        ImageView hideUnhideImageView = view.findViewById(R.id.icon1);
        // The hidden list is read once when the view is built; both click handlers edit this copy
        // and save the whole list back.
        hiddenApps = LauncherPrefs.getHiddenApps(getActivity());
        // Which action the hide row performs is decided here and does not change while this view
        // is shown.
        if (hiddenApps.contains(info.packageName)) {
            hideUnhideTextView.setText("Unhide App");
            hideUnhideImageView.setImageResource(R.drawable.ic_unhide);
            hideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // List.remove(Object) removes only the first equal entry.
                    hiddenApps.remove(info.packageName);
                    // The updated list is stored before the toast and before MainActivity is told
                    // about the change.
                    LauncherPrefs.saveHiddenApps(getActivity(), hiddenApps);
                    Toast.makeText(getActivity(), "App successfully unhidden", Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).unhideApp();

                }
            });

        } else {
            hideUnhideTextView.setText("Hide App");
            hideUnhideImageView.setImageResource(R.drawable.ic_hide);
            hideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // This branch runs only when the package was absent from the list at load
                    // time, so it is appended once.
                    hiddenApps.add(info.packageName);
                    LauncherPrefs.saveHiddenApps(getActivity(), hiddenApps);
                    Toast.makeText(getActivity(), "App successfully hidden", Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).hideApp(info);
                }
            });
        }

        // The sheet does not touch the lists here; the hosting activity learns the outcome through
        // its activity result.
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // ACTION_DELETE, like the details screen below, takes the target app as a
                // "package:" URI.
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + info.packageName));
                // Request code 22 identifies this uninstall request when its result comes back.
                getActivity().startActivityForResult(intent, 22);
            }
        });

        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Opens the system settings page for this one package.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + info.packageName));
                // No result is requested here, unlike uninstall, so the fragment starts the screen
                // itself.
                startActivity(intent);
            }
        });

        ImageView image = view.findViewById(R.id.targetIcon);
        TextView appName = view.findViewById(R.id.targetappName);
        TextView appPackage = view.findViewById(R.id.targetpackageName);
        // The header shows the app the actions apply to.
        appName.setText(info.label);
        appPackage.setText(info.packageName);
        image.setImageDrawable(info.icon);
        return view;
    }


    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}

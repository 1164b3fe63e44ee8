package com.draralio.audio.bible.kjv.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{

    /**
     * Every view lookup is null-checked, so the layout may leave out any of these views.
     */
    static AlertDialog createAboutDialog(Context context)
    {
        String s = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(contextthemewrapper, R.layout.about_dialog, null);
        TextView textview = (TextView)view.findViewById(R.id.app_version);
        if(textview != null)
            textview.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getAppVersion(context)
            })));
        TextView textview1 = (TextView)view.findViewById(R.id.app_developer);
        if(textview1 != null)
        {
            // The developer name is wrapped in <b> tags so that the HTML rendering shows it bold.
            textview1.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
                (new StringBuilder("<b>")).append("Example Developer").append("</b>").toString()
            })));
            textview1.setVisibility(View.VISIBLE);
        }
        TextView textview2 = (TextView)view.findViewById(R.id.build_version);
        if(textview2 != null)
            textview2.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
                (new StringBuilder("4.6.1")).append("/").append(334).toString()
            }));
        TextView textview3 = (TextView)view.findViewById(R.id.copyright);
        if(textview3 != null)
            textview3.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                "2016"
            }));
        View view1 = view.findViewById(R.id.about_separator);
        if(view1 != null)
            view1.setVisibility(View.VISIBLE);
        // Branding views and the custom text are hidden.
        View view2 = view.findViewById(R.id.about_andromo);
        if(view2 != null)
            view2.setVisibility(View.GONE);
        View view3 = view.findViewById(R.id.andromo_logo);
        if(view3 != null)
            view3.setVisibility(View.GONE);
        View view4 = view.findViewById(R.id.andromo_banner);
        if(view4 != null)
            view4.setVisibility(View.GONE);
        TextView textview4 = (TextView)view.findViewById(R.id.custom_text);
        if(textview4 != null)
            textview4.setVisibility(View.GONE);
        // Recorded every time a dialog is built, whether or not it is shown.
        Analytics.recordAboutView();
        View view5 = view.findViewById(R.id.analytics_notice);
        if(view5 != null)
            view5.setVisibility(View.GONE);
        // The positive button has no listener, so it only dismisses the dialog.
        return (new android.app.AlertDialog.Builder(contextthemewrapper)).setTitle(s).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private static String getAppVersion(Context context)
    {
        String s;
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            s = "";
        }
        return s;
    }
}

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
     * Returns the dialog unshown; the caller must call show(). Analytics.recordAboutView() runs on
     * every call, whether or not the dialog is later shown.
     */
    static AlertDialog createAboutDialog(Context context)
    {
        String title = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        // The same themed wrapper inflates the view and feeds the builder, so the content and the
        // dialog frame share the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView)view.findViewById(R.id.app_version);
        // Html.fromHtml renders any markup in the resource. If the package lookup fails, the
        // version argument is an empty string.
        if(versionView != null)
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getAppVersion(context)
            })));
        TextView developerView = (TextView)view.findViewById(R.id.app_developer);
        if(developerView != null)
        {
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
                (new StringBuilder("<b>")).append("Example Developer").append("</b>").toString()
            })));
            // Set visible explicitly, so this line appears even if the layout hides it by default.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView)view.findViewById(R.id.build_version);
        if(buildVersionView != null)
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
                (new StringBuilder("4.6.1")).append("/").append(334).toString()
            }));
        TextView copyrightView = (TextView)view.findViewById(R.id.copyright);
        if(copyrightView != null)
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                "2016"
            }));
        View separator = view.findViewById(R.id.about_separator);
        if(separator != null)
            separator.setVisibility(View.VISIBLE);
        // GONE, unlike INVISIBLE, frees the space these views and custom_text would take.
        View andromoAboutView = view.findViewById(R.id.about_andromo);
        if(andromoAboutView != null)
            andromoAboutView.setVisibility(View.GONE);
        View andromoLogo = view.findViewById(R.id.andromo_logo);
        if(andromoLogo != null)
            andromoLogo.setVisibility(View.GONE);
        View andromoBanner = view.findViewById(R.id.andromo_banner);
        if(andromoBanner != null)
            andromoBanner.setVisibility(View.GONE);
        TextView customTextView = (TextView)view.findViewById(R.id.custom_text);
        if(customTextView != null)
            customTextView.setVisibility(View.GONE);
        Analytics.recordAboutView();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if(analyticsNotice != null)
            analyticsNotice.setVisibility(View.GONE);
        // A null listener on the positive button means OK only dismisses the dialog.
        return (new android.app.AlertDialog.Builder(themedContext)).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Reads versionName for the context's own package. It catches NameNotFoundException and
     * returns an empty string rather than throwing.
     */
    private static String getAppVersion(Context context)
    {
        String version;
        try
        {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            version = "";
        }
        return version;
    }
}

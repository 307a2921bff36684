/*
 * Keeps an ordered list of browser views as a navigation stack inside a MixedWebView container,
 * where back and forward first use a tab's own history and then step between tabs. addTab drops
 * everything after the current tab before pushing a new one, and goBack and goForward move
 * currentIndex, pause and resume views, and give the container's listener to whichever view
 * becomes current. Moves between two views slide both horizontally with an ObjectAnimator driving
 * setAnimPercent, unless either side shows the bundled start page, in which case showCurrentView
 * swaps them at once. outgoingView, currentView and slideReversed are shared between the
 * navigation methods and the animator callbacks, and onAnimationEnd hides and releases the
 * outgoing view.
 */
package com.video.downloader.webcore;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;

import browser.BrowserView;
import history.HistoryEntry;
import app.ui.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TWebHisList implements Animator.AnimatorListener {

    /**
     * The view sliding out; onAnimationEnd clears it, and setAnimPercent does nothing while it is
     * null.
     */
    public BrowserView outgoingView;
    public BrowserView currentView;
    public ObjectAnimator slideAnimator;
    /**
     * Ordered oldest to newest; currentIndex points into it and is -1 while it is empty.
     */
    public List<BrowserView> tabs = new ArrayList<>();
    public int currentIndex = -1;
    /**
     * Slide progress from 0 to 100, kept so a new slide can start from where an interrupted one
     * stopped.
     */
    public int animPercent = 0;
    // true: slide towards the left (forward), false: slide towards the right (back)
    public boolean slideReversed = false;
    /**
     * Hosts the tab views and receives events from the current view's listener.
     */
    public MixedWebView webContainer;

    public TWebHisList(MixedWebView container) {
        webContainer = container;
    }

    /**
     * Opening a tab from the middle of the stack destroys the forward branch first; with tabs
     * [A,B,C] and currentIndex 1, C is destroyed, D is appended and currentIndex becomes 2.
     */
    public void addTab(BrowserView tab) {

        if(currentIndex <0)//第一个
            tabs.add(tab);
        else{
            // drop every tab after the current one before appending
            while (tabs.size()-1 != currentIndex){
                BrowserView view =tabs.get(tabs.size()-1);
                view.onDestroy();
                tabs.remove(view);
                webContainer.removeView((View) view);
            }
            tabs.add(tab);
        }

        // The previous tab is paused and loses the listener so only the new tab reports to the
        // container.
        if(currentIndex>=0) {
            outgoingView = tabs.get(currentIndex);
            outgoingView.onPause();
            outgoingView.setWebViewListener(null);
        }

        currentIndex = tabs.size()-1;

        currentView = tabs.get(currentIndex);
        currentView.setWebViewListener(webContainer);
        currentView.onResume();
        webContainer.addView((View) currentView);

        // No slide when either side is the bundled start page; otherwise the new tab slides in
        // from the right.
        if(outgoingView!=null && currentView!=null && !"file:///android_asset/start.html".equals(currentView.getUrl())&&!"file:///android_asset/start.html".equals(outgoingView.getUrl())) {
            slideReversed = true;
            // A running slide is cancelled and the new one starts from its current percentage; an
            // idle one starts from 0.
            if (slideAnimator != null && slideAnimator.isRunning())
                slideAnimator.cancel();
            else
                animPercent = 0;
            slideAnimator = ObjectAnimator.ofInt(this, "animPercent",animPercent, 100);
            slideAnimator.setDuration(200);
            slideAnimator.addListener(this);
            slideAnimator.start();
        }

    }

    /**
     * Returns the history entry that becomes current, or null when there is nowhere to go back to.
     */
    public HistoryEntry goBack() {

        // The first tab with no page to go back to has nothing before it.
        if (getCurrentTab() == null || currentIndex == 0 && !getCurrentTab().canGoBack()) {
            return null;
        }

        // end() jumps a running slide to 100 and runs onAnimationEnd, so the old outgoing view is
        // hidden before a new one is chosen.
        if(slideAnimator!=null && slideAnimator.isRunning())
            slideAnimator.end();
        else
            animPercent = 0;

        // Back history inside the current tab is used before leaving it for the previous tab.
        if(getCurrentTab()!=null && getCurrentTab().canGoBack()){
            return getCurrentTab().navigateBack();
        }

        // A tab with no history is dropped; removeAllViews also detaches the previous tab's view,
        // which the getParent checks below add back.
        if(getCurrentTab().getHistoryCount()==0){
            getCurrentTab().onDestroy();
            tabs.remove(currentIndex);
            webContainer.removeAllViews();
        }else if(getCurrentTab().shouldDiscard()){
            while (tabs.size()>currentIndex){
                BrowserView view =tabs.get(tabs.size()-1);
                view.onDestroy();
                tabs.remove(view);
                webContainer.removeView((View) view);
            }
        }else{
            getCurrentTab().onPause();
        }

        // currentIndex is at least 1 here, since index 0 either went back inside its tab or
        // returned null; if the tab was removed, this reads whatever now sits at that index, or
        // null.
        outgoingView = getCurrentTab();
        currentIndex--;
        currentView = getCurrentTab();
        currentView.onResume();
        currentView.setWebViewListener(webContainer);
        // The previous tab's entry at its own history index is returned and marked as not new.
        HistoryEntry item = currentView.getHistoryItem(currentView.getHistoryIndex());
        item.isNew = false;

        if(outgoingView!=null && currentView!=null && !"file:///android_asset/start.html".equals(currentView.getUrl())&&!"file:///android_asset/start.html".equals(outgoingView.getUrl())) {
            ((View) outgoingView).setVisibility(View.VISIBLE);
            ((View) currentView).setVisibility(View.VISIBLE);
            if(((View) currentView).getParent()==null)
                webContainer.addView((View) currentView);
            // false makes setAnimPercent move both views to the right.
            slideReversed = false;
            slideAnimator = ObjectAnimator.ofInt(this, "animPercent",animPercent, 100);
            slideAnimator.setDuration(200);
            slideAnimator.addListener(this);
            slideAnimator.start();

        }else{
            showCurrentView();
        }

        return item;
    }

    public HistoryEntry goForward() {

        if (getCurrentTab() == null) {
            return null;
        }

        if(slideAnimator!=null && slideAnimator.isRunning())
            slideAnimator.end();
        else
            animPercent = 0;

        // A later tab takes priority; forward history inside the current tab is used only on the
        // last tab.
        if (currentIndex < tabs.size()-1) {
            outgoingView = getCurrentTab();
            outgoingView.onPause();
            currentIndex ++;
            currentView = getCurrentTab();
            currentView.onResume();
            currentView.setWebViewListener(webContainer);
            HistoryEntry item = currentView.getHistoryItem(currentView.getHistoryIndex());
            item.isNew = false;

            if(outgoingView!=null && currentView!=null &&!"file:///android_asset/start.html".equals(currentView.getUrl())&&!"file:///android_asset/start.html".equals(outgoingView.getUrl())) {
                ((View) outgoingView).setVisibility(View.VISIBLE);
                ((View) currentView).setVisibility(View.VISIBLE);
                if(((View) currentView).getParent()==null)
                    webContainer.addView((View) currentView);
                slideReversed = true;
                slideAnimator = ObjectAnimator.ofInt(this, "animPercent",animPercent, 100);
                slideAnimator.setDuration(200);
                slideAnimator.addListener(this);
                slideAnimator.start();
            }else{
                showCurrentView();
            }

            return item;
        } else if (getCurrentTab().canGoForward()) {
            return getCurrentTab().navigateForward();
        }
        return null;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.logDebugFormat("EEEE","onAnimationEnd");
        // Runs when a slide finishes or end() is called; the outgoing view is hidden and stops
        // reporting, and the shared state is reset for the next move.
        if(currentView != null && outgoingView!=null && webContainer!= null){
            ((View) outgoingView).setVisibility(View.GONE);
            outgoingView.setWebViewListener(null);
        }
        outgoingView = null;
        slideReversed = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    // called by the "animPercent" ObjectAnimator
    @Keep
    public void setAnimPercent(int value) {
        if(outgoingView == null || currentView ==null)
            return;
        animPercent = value;
        // Positions use integer division of the container width; with width 1080 and value 25 a
        // forward slide puts the outgoing view at -270 and the current one at 810, a backward
        // slide at 270 and -810, and at 100 the current view sits at 0.
        if(slideReversed) {
            ((View) outgoingView).setX(webContainer.getWidth() * -value / 100);
            ((View) currentView).setX(webContainer.getWidth() * (100-value) / 100);
        }else {
            ((View) outgoingView).setX(webContainer.getWidth() * value / 100);
            ((View) currentView).setX(webContainer.getWidth() * -(100-value) / 100);
        }
    }

    /**
     * Null whenever currentIndex is outside the list, including -1 for an empty stack.
     */
    public BrowserView getCurrentTab() {

        if (currentIndex < 0 || currentIndex >= tabs.size()) {
            return null;
        }
        return tabs.get(currentIndex);
    }


    public void removeTab(BrowserView tabToRemove) {
        // Tabs not in the list are ignored; the tab is destroyed and removed only after the index
        // is adjusted, so the index logic below still sees it in the list.
        final int position = tabs.indexOf(tabToRemove);
        if (position >= 0) {
            // Removing an earlier tab shifts the current one down by one.
            if(currentIndex>position) {
                currentIndex--;
            }
            else if(currentIndex == position){

                currentIndex--;

                // Only the replacement tab is shown, at x 0; when the last remaining tab is
                // removed there is no replacement and currentIndex stays -1.
                webContainer.removeAllViews();
                // The tab before it becomes current; when the first tab goes, the one after it
                // does, at index 0 once the removed tab has left the list.
                BrowserView tab = currentIndex < 0 && tabs.size() > 1 ? tabs.get(1) : getCurrentTab();

                if (tab != null) {
                    // With [A,B,C], currentIndex 0 and A removed: currentIndex is -1, B is taken
                    // from index 1, and currentIndex becomes 0, which is B once A leaves the list.
                    currentIndex = Math.max(currentIndex, 0);
                    tab.onResume();
                    tab.setWebViewListener(webContainer);
                    View view = (View) tab;
                    view.setX(0);
                    view.setVisibility(View.VISIBLE);
                    webContainer.addView(view);
                }
            }
            tabToRemove.onDestroy();
            tabs.remove(tabToRemove);
        }
    }

    public void restoreState(Bundle inState) {
        // Nothing happens unless both keys exist; each tab's state is read from the bundle keyed
        // by its position as a string, and tabs are appended, so the saved index only matches when
        // the list starts empty.
        if (inState.containsKey("save_state_index")
                && inState.containsKey("save_state_size")) {
            currentIndex = inState.getInt("save_state_index");
            for (int i = 0; i < inState.getInt("save_state_size"); i++) {
                Bundle savedState = inState.getBundle(String.valueOf(i));
                BrowserView tab = webContainer.createWebView();
                // Tabs other than the saved current one get no listener.
                if(i!=currentIndex)
                    tab.setWebViewListener(null);
                tab.restoreTabState(savedState);
                tabs.add(tab);
                LogUtils.logDebug("restore history" + i + " count=" + ((TWebView) tab).copyBackForwardList().getSize());
            }

            // Only the current tab's view is attached afterwards.
            webContainer.removeAllViews();
            webContainer.addView((View) getCurrentTab());
        }
    }

    /**
     * Instant swap used when no slide runs: the current view is shown at x 0 and re-added if a
     * removeAllViews detached it, and the outgoing view is hidden and stops reporting, though
     * outgoingView itself stays set.
     */
    public void showCurrentView(){
        if(currentView!=null) {
            ((View) currentView).setVisibility(View.VISIBLE);
            if(((View) currentView).getParent()==null)
                webContainer.addView((View) currentView);
            ((View) currentView).setX(0);
        }
        if(outgoingView!=null)
            {
                ((View) outgoingView).setVisibility(View.GONE);
                outgoingView.setWebViewListener(null);
            }
    }
}

/*
 * Supplies the options menus for four screens from one MenuProvider. kind chooses the screen, and
 * target holds the object that screen works on: 0 a FileListFragment, 1 the MainActivity, 2 a
 * VoiceListFragment, and any other value a TtsFragment. onCreateMenu inflates that screen's menu
 * and, for kinds 0 and 2, hands the stop_speech item to the fragment. onMenuItemSelected then
 * handles clicks for the same kind. kind and target must agree, because every branch casts target
 * without checking it.
 */
package app.handlers;

import android.content.Context;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import app.dialogs.InputValidator;
import app.dialogs.NameInputDialog;
import app.speech.CloudEngine;
import app.speech.TtsFragment;

import java.util.ArrayList;

public final class MenuCallback implements MenuProvider {
    public final int kind;
    public final Object target;

    public MenuCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // i holds the id of the item handed to the fragment. It is set only in the cases that
        // break out of the switch; the other cases return before it is read.
        int i;
        switch (this.kind) {
            case 0:
                menuInflater.inflate(R.menu.files_menu, menu);
                i = R.id.stop_speech;
                break;
            case 1:
                menuInflater.inflate(R.menu.main_menu, menu);
                return;
            case 2:
                menuInflater.inflate(R.menu.voices_menu, menu);
                i = R.id.stop_speech;
                break;
            default:
                menuInflater.inflate(R.menu.tts_menu, menu);
                return;
        }
        MenuItem menuItemFindItem = menu.findItem(i);
        Object obj = this.target;
        // Only kinds 0 and 2 reach this point, so default here always means kind 2 and target is a
        // VoiceListFragment.
        switch (this.kind) {
            case 0:
                FileListFragment fileListFragment = (FileListFragment) obj;
                fileListFragment.menuItem = menuItemFindItem;
                // The stop item starts hidden and the fragment keeps it in menuItem, so showing it
                // again is left to the fragment's own code.
                fileListFragment.menuItem.setVisible(false);
                break;
            default:
                VoiceListFragment voiceListFragment = (VoiceListFragment) obj;
                voiceListFragment.menuItem = menuItemFindItem;
                voiceListFragment.menuItem.setVisible(false);
                break;
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                // Returning false for any other id reports the click as not consumed.
                if (menuItem.getItemId() != R.id.stop_speech) {
                    return false;
                }
                ((MainActivity) ((FileListFragment) obj).requireActivity()).stopSpeaking(true);
                return true;
            case 1:
                int itemId = menuItem.getItemId();
                // Every item id is passed to the activity, and its result becomes whether the
                // click was handled.
                return ((MainActivity) obj).handleMenuItem(itemId);
            case 2:
                int itemId2 = menuItem.getItemId();
                VoiceListFragment voiceListFragment = (VoiceListFragment) obj;
                if (itemId2 == R.id.new_preset) {
                    Context context = voiceListFragment.requireContext();
                    // The dispatcher gets kind 3 and this MenuCallback as target, so its
                    // onTextEntered can reach the VoiceListFragment through this.target once a
                    // name is entered.
                    TaggedDispatcher taggedDispatcher = new TaggedDispatcher(3, this);
                    NameInputDialog previewHolder = new NameInputDialog(context);
                    previewHolder.validator = new InputValidator(0);
                    previewHolder.listener = taggedDispatcher;
                    previewHolder.setTitle(R.string.voice_find);
                    previewHolder.show();
                    String hint = previewHolder.getContext().getString(R.string.voice_search);
                    // The single LengthFilter caps the entered name at 24 characters; setFilters
                    // replaces any filters the EditText already had.
                    InputFilter[] inputFilterArr = new InputFilter[1];
                    inputFilterArr[0] = new InputFilter.LengthFilter(24);
                    Object inputLayout = previewHolder.inputLayout;
                    // These fields are read after show(). The hint goes on the TextInputLayout
                    // when the dialog has one, and otherwise directly on the EditText.
                    if (inputLayout != null) {
                        ((TextInputLayout) inputLayout).setHint(hint);
                    } else {
                        ((EditText) previewHolder.editText).setHint(hint);
                    }
                    ((EditText) previewHolder.editText).setFilters(inputFilterArr);
                    return true;
                }
                if (itemId2 != R.id.stop_speech) {
                    return false;
                }
                ((MainActivity) voiceListFragment.requireActivity()).stopSpeaking(true);
                return true;
            default:
                if (menuItem.getItemId() != R.id.tts_engine) {
                    return false;
                }
                TtsFragment ttsFragment = (TtsFragment) obj;
                // ChoiceClickListener receives this same list, so a clicked position indexes it
                // directly. For example, position 4 is the fifth label, and position 5 exists only
                // when CloudEngine.initialized is true.
                ArrayList arrayList = new ArrayList();
                arrayList.add(ttsFragment.getString(R.string.engine_google));
                arrayList.add(ttsFragment.getString(R.string.engine_naver));
                arrayList.add(ttsFragment.getString(R.string.engine_youdao));
                arrayList.add(ttsFragment.getString(R.string.engine_baidu));
                arrayList.add(ttsFragment.getString(R.string.engine_tiktok));
                // The cloud entry is added last and only when CloudEngine is initialized, so the
                // engines' positions never shift for the click listener.
                if (CloudEngine.initialized) {
                    arrayList.add(ttsFragment.getString(R.string.speech_cloud));
                }
                // Each label is rendered in the text1 view of the dropdown_menu_popup_item layout.
                ArrayAdapter arrayAdapter = new ArrayAdapter(ttsFragment.getContext(), R.layout.dropdown_menu_popup_item, android.R.id.text1, arrayList);
                FragmentActivity activity = ttsFragment.getActivity();
                new AlertDialog.Builder(activity).setTitle(R.string.text_view_settings).setAdapter(arrayAdapter, new ChoiceClickListener(ttsFragment, arrayList, 1)).show();
                return false;
        }
    }

}

package idcard.ocr;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the page's next button after each edit of the name or the ID number.
 */
public class IdCardWatcher implements TextWatcher {
    public final ManualInputPage page;

    public IdCardWatcher(ManualInputPage page) {
        this.page = page;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, setText included, so the button follows both fields.
        page.updateNextButton();
    }
}

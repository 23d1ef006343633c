package idcard.ocr;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the page's next button after each edit.
 */
public class NameTextWatcher implements TextWatcher {
    public final OcrResultPresenter2 page;

    public NameTextWatcher(OcrResultPresenter2 page) {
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
        OcrResultPresenter2.refreshNextButton(page);
    }
}

package idcard.ocr;

import identity.api.ApiCallback;
import identity.api.IdentityApi;

/**
 * Forwards an API result to a page's onResult, keeping only the success flag and dropping the
 * error details.
 */
public class PageResultCallback implements IdentityApi.ResultCallback {

    public final BaseIdentityPage page;

    public PageResultCallback(BaseIdentityPage page) {
        this.page = page;
    }

    @Override
    public void onResult(boolean succeed, ApiCallback.ErrorResult errorResult) {
        page.onResult(succeed);
    }
}

/*
 * Shows a personal-data page in a WebView. onCreate sets up the toolbar and a WebView whose client
 * shows the toolbar's progress bar until a page finishes loading. A background AsyncTask then asks
 * HMPServiceManagement for service information using Const.serviceID and Const.language, and back
 * on the main thread loads the returned RGPDPayload into the WebView and makes it visible. The
 * menu sets the action bar title and turns the home button into back navigation, and onPause
 * clears the static CustomAlert.dialog. Most methods pass exceptions to
 * ExceptionExtensionKt.toTreat instead of throwing them.
 */
package eu.zensarel.ticketeasy.others;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.digimobee.hcemobeepass.HMPAPI.HMPServiceManagement;
import com.android.digimobee.hcemobeepass.HMPTypes.ServiceInformationReturnedData;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;

import eu.zensarel.ticketeasy.BaseActivity;
import eu.zensarel.ticketeasy.R;
import eu.zensarel.ticketeasy.types.Const;
import eu.zensarel.ticketeasy.types.CustomAlert;

public class RGPDActivity extends BaseActivity {
	
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.webview_layout);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			/*HMP Service management instance creation*/
			HMPServiceManagement hmpServiceManagement = new HMPServiceManagement(this);

			webView = findViewById(R.id.webview);
			// The progress bar sits in the toolbar layout. It is shown by the client's constructor
			// and is hidden only in onPageFinished.
			webView.setWebViewClient(new AppWebViewClients(toolbar.findViewById(R.id.progressBar)));

			// The service lookup runs in doInBackground, off the main thread, and onPostExecute
			// runs on the main thread, where the WebView may be touched.
			new AsyncTask<Void, Void, ServiceInformationReturnedData>(){
				@Override
				protected ServiceInformationReturnedData doInBackground(Void... voids) {

					try {
						return hmpServiceManagement.getServiceInformation(Const.serviceID, Const.language);
					}
					catch (Exception e) {
						ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
					}

					// On failure this null reaches onPostExecute. Reading RGPDPayload from it
					// throws, that catch hands the error to toTreat, and no page is loaded.
					return null;
				}

				@Override
				protected void onPostExecute(ServiceInformationReturnedData serviceInformationReturnedData) {
					try {
						super.onPostExecute(serviceInformationReturnedData);

						// RGPDPayload is passed to loadUrl, so it is used as the address of the
						// page.
						webView.loadUrl(serviceInformationReturnedData.RGPDPayload);
						webView.setVisibility(View.VISIBLE);
					}
					catch (Exception e) {
						ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
					}
				}
			}.execute();
		}
		catch (Exception e) {
			ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_history, menu);
			
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getResources().getString(R.string.personal_data));
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			return super.onCreateOptionsMenu(menu);
		}
		catch (Exception e) {
			ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
		}

        // Reached only if inflating or setting up the bar threw. Returning true still lets the
        // menu be displayed.
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			// The home item only appears because onCreateOptionsMenu enables the up arrow.
			if (id == android.R.id.home) {
				onBackPressed();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}
		catch (Exception e) {
			ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
		}

		return true;
	}

	@Override
	public void onPause() {
		try {
			super.onPause();

			// CustomAlert.dialog is static and shared across activities, so it is dismissed while
			// showing and then nulled. This way no dialog outlives this pause.
			if (CustomAlert.dialog != null && CustomAlert.dialog.isShowing()) {
				CustomAlert.dialog.dismiss();
			}

			CustomAlert.dialog = null;
		}
		catch (Exception e) {
			ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
		}
	}

	class AppWebViewClients extends WebViewClient {
		private ProgressBar progressBar;

		public AppWebViewClients(ProgressBar progressBar) {
			try {
				this.progressBar = progressBar;
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e) {
				ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Every link is loaded in this same WebView. Returning true tells the WebView the
				// client has handled the navigation itself.
				view.loadUrl(url);
			}
			catch (Exception e) {
				ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
			catch (Exception e) {
				ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
			}
		}
	}
}

/*
 * Lets the user replace a profile picture: tap the image, pick from the gallery or take a photo,
 * crop it to a 150 by 150 square, then upload it with the button. getimage offers the two sources.
 * takePhoto points the camera at a new MediaStore entry kept in photoUri, and a gallery pick
 * returns its own Uri. onActivityResult sends either Uri to beginCrop, and the crop result goes to
 * handleCrop, which saves the bitmap and shows it. photoUri is kept in the instance state so a
 * recreated fragment still finds the camera's picture.
 */
package com.obdefen.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.data.User;
import com.obdefen.data.up.PartnerInfo2;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.util.PublicUtil;
import com.obdefen.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateIconFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on
	 * SELECT_PIC_BY_TACK_PHOTO, SELECT_PIC_BY_PICK_PHOTO and CUT_PHOTO, which are 1, 2 and 3;
	 * SELECT_CAMER shares the value 1.
	 */
	protected static final int SELECT_PICTURE = 0;
	protected static final int SELECT_CAMER = 1;
	private static final int CUT_PHOTO = 3;
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private RootViewManager mRootManager;
	private View mContentView;
	private Button mUpdateBtn;
	private RelativeLayout mTakePhoto;
	private RelativeLayout mChoosePhoto;
	private ApiClient mApiClient;
	private int mPageType;
	private Bitmap bmp;
	private CircleImageView mUpdateImg;
	/**
	 * MediaStore entry the camera writes into. It is stored before the camera opens and read back
	 * when its result arrives.
	 */
	private Uri photoUri;
	private PartnerInfo2 mUserInfo;
	public User mUser;
	private int centerIndex;
	public static final int PAGE_TYPE_UPDATE_ICON = 1;
	public static final int PAGE_TYPE_UPDATE_INFO = 2;
	public static final int PAGE_TYPE_UPDATE_TIME = 3;
	public UpdateIconFragment() {
		// Required empty public constructor
	}

	/**
	 * onCreate reads the arguments set here without a null check, so the fragment is meant to be
	 * created through this method.
	 */
	public static UpdateIconFragment newInstance(int pageType, PartnerInfo2 mInfo) {
		UpdateIconFragment fragment = new UpdateIconFragment();
		Bundle args = new Bundle();
		args.putInt("page_type", pageType);
		   args.putSerializable( "partnersInfo" ,  mInfo );
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiClient = ApiClient.getInstance(getActivity());
		getArguments().getInt("page_type");
		// getArguments() is used unguarded, so a fragment created without newInstance fails here.
		mUserInfo = (PartnerInfo2) getArguments().getSerializable( "partnersInfo" );
		if (savedInstanceState != null) {
			// Restores the camera target written by onSaveInstanceState, so a recreation while the
			// camera is open does not lose it.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
		mContentView = mRootManager.setContentView(R.layout.fragment_update_person_icon);
		mUpdateBtn = (Button) mContentView.findViewById(R.id.update_img_btn);
		mUpdateImg = (CircleImageView) mContentView.findViewById(R.id.new_icon_img);
		setListner();
		return mContentView.getRootView();
	}



	@Override
	public void onStart() {
		super.onStart();
	}

	private void setListner() {
		mUpdateBtn.setOnClickListener(this);	
		mUpdateImg.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.update_img_btn:
			// uploads the cropped image saved by handleCrop
			Map<String, String> params = new HashMap<String, String>();
			// Fixed path under external storage. Whatever file is there is sent under the form
			// field "file", with the account id as loginId.
			String iconFile = Environment.getExternalStorageDirectory()+"/prirovio/photo.png";
			params.put("loginId", AccountManager.getInstance(getActivity()).getAccount().id);
			Map<String, File> files = new HashMap<String, File>();
			files.put("file", new File(iconFile));
			mApiClient.upload("app/upload/headImg.json", params, files, new ApiUploadListener() {

				@Override
				public void onException(String api, Exception e) {

				}

				@Override
				public void onApiError(String api, ApiError error) {

				}

				@Override
				public void onProgressUpdate(String api, String name, int progress) {

				}

				@Override
				public void onComplete(String api, JSONObject result) {
					// The reply can arrive after the fragment has left its activity, when
					// getActivity() returns null, so the toast is skipped then.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					PublicUtil.showToast(activity, activity.getString(R.string.ppc_public_update_icon_success));

				}
			});
			
			
			break;
		case R.id.new_icon_img:
			getimage();
			break;
		default:
			break;
		}
	}
	private final int editmsg_what = 1;
	private final int editimage_what = 2;

	/**
	 * Item 0 opens the gallery with ACTION_PICK; any other item goes to takePhoto.
	 */
	private void getimage() {
		CharSequence[] items = { getString(R.string.ppc_public_album), getString(R.string.ppc_public_camera) };

		new AlertDialog.Builder(getActivity()).setTitle(R.string.ppc_public_choose_pic_from).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
				} else {

					takePhoto();
				}

			}
		}).create().show();
	}

	/**
	 * Needs mounted external storage. It inserts an empty row into the external images table and
	 * passes that Uri as EXTRA_OUTPUT, so the camera writes the picture there. A null Uri or any
	 * exception shows the not-writable toast and starts nothing.
	 */
	private void takePhoto() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_public_sdcard_not_find));

		} else {

			try {
				ContentValues values = new ContentValues();
				photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (photoUri != null) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 照相的Action
					i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(i, SELECT_PIC_BY_TACK_PHOTO);
				} else {
					PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_public_pic_not_writeinto));
				}

			} catch (Exception e) {
				e.printStackTrace();
				PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_public_pic_not_writeinto));
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// Only RESULT_OK is handled, so a cancelled pick, photo or crop changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// The camera's result intent is not read; the picture is at the Uri chosen in
				// takePhoto.
				uri = photoUri;
				beginCrop(uri);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				// A gallery pick carries the chosen image's Uri in the result data.
				uri = data.getData();
				beginCrop(uri);
				break;
			case CUT_PHOTO:
				handleCrop(data);
				break;

			}
		}
	}

	/**
	 * Asks an activity that handles the crop action for a 1:1 region scaled to 150 by 150 pixels.
	 * return-data true asks for the bitmap to come back in the result extras under "data", which
	 * handleCrop reads; the result arrives with CUT_PHOTO.
	 */
	public void beginCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);

	}

	private void handleCrop(Intent result) {
		Bundle extras = result.getExtras();
		// Without extras there is no bitmap; the user is told and nothing changes.
		if (extras != null && extras.getParcelable("data") != null) {

			// bmp keeps the last cropped bitmap.
			bmp = (Bitmap) extras.getParcelable("data");

			try {
				// The bitmap is saved under the name "photo" before it is shown, so a failed save
				// leaves the old image in view and shows the not-writable toast.
				PublicUtil.saveMyBitmap(bmp, "photo");
				mUpdateImg.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_public_pic_not_writeinto));
			}
		} else {
			PublicUtil.showToast(getActivity(), getActivity().getString(R.string.ppc_public_pic_not_writeinto));
		}
	}

}

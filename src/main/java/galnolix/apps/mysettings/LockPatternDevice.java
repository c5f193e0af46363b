package galnolix.apps.mysettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class LockPatternDevice {

	// Код, который отвечает за Lock Pattern, и всё, что связано с ним.

	private static final String LOCK_PATTERN_ENABLED = "lock_pattern_autolock";

	// Ключи для чтения из системных настроек
	public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";

	// Типы паролей
	private static final long SYSTEM_TYPE_NUMERIC = 131072; // Цифровой
															// (цыфровой?)
	private static final long SYSTEM_TYPE_ALPHABETIC = 262144; // Алфавит
	private static final long SYSTEM_TYPE_ALPHANUMERIC = 327680; // Цифро-алфавитный

	private static String androidVersionSdk = Build.VERSION.SDK; // Получение
																	// версий
																	// Android

	public String currentState = ""; // Сначала обнаружения будет пустым

	// Наш любимый Context, который используется для функции getContentResolver
	private Context mContext;

	private static final int TYPE_NONE = 0; // Exactly nothing, no lock code at
											// all
	private static final int TYPE_PATTERN = 1; // Drawing pattern
	private static final int TYPE_PIN = 2; // 0-9
	private static final int TYPE_PASS = 3; // (a-z,A-Z,0-9)

	/**
	 * Constructor, nothing there
	 */
	public LockPatternDevice(Context context) {
		mContext = context;
	}

	public boolean getState() {
		// Функция получает текущий статус блокировки.
		boolean isActive = false;

		// SDK 8 and up read the lock type from secure settings; older versions use a single on/off
		// system flag.
		if (Integer.parseInt(androidVersionSdk) >= 8) {
			// Проверка на тип
			try {
				int type = TYPE_NONE;

				// The pattern flag is checked first; only if it is off is the password type looked
				// at.
				if (Settings.Secure.getInt(mContext.getContentResolver(),
						LOCK_PATTERN_ENABLED, 0) == 1) {
					type = TYPE_PATTERN;
				} else {
					long lockpin = Settings.Secure.getLong(
							mContext.getContentResolver(), PASSWORD_TYPE_KEY);

					if (lockpin == SYSTEM_TYPE_NUMERIC)
					{ // Тип PIN-кода
						type = TYPE_PIN;
					} else
						if (lockpin == SYSTEM_TYPE_ALPHABETIC || lockpin == SYSTEM_TYPE_ALPHANUMERIC) 
						{ // Тип Password
						// A password type that matches none of the known values leaves the type as
						// none.
						type = TYPE_PASS;
					}
				}

				switch (type) {
				case TYPE_PATTERN:
					currentState = mContext.getString(R.string.lock_type_pattern);
					break;
				case TYPE_PIN:
					currentState = mContext.getString(R.string.lock_type_pin);
					break;
				case TYPE_PASS:
					currentState = mContext.getString(R.string.lock_type_password);
					break;
				default:
					currentState = mContext.getString(R.string.lock_type_none);
					break;
				}

				isActive = type != TYPE_NONE;
			} catch (Settings.SettingNotFoundException e) {
				// Neither setting stored: no screen lock has been set up.
				currentState = mContext.getString(R.string.lock_type_none);
				isActive = false;
			}
		} else { // Andoid 2.1 и возмоно ниже.
			currentState = ""; // по умолчанию

			String value = Settings.System.getString(
					mContext.getContentResolver(), LOCK_PATTERN_ENABLED);

			// Values other than "0" or "1" leave the lock reported as inactive.
			if (value == null)
				isActive = false; // по умолчанию
			else if (value.equals("0"))
				isActive = false;
			else if (value.equals("1"))
				isActive = true;
		}

		return isActive;
	}

	public void changeState() {
		// Функция меняет текущий статус.
		if (Integer.parseInt(androidVersionSdk) >= 8) {
			// On newer versions the state is not switched here; the system lock chooser screen is
			// opened.
			Intent intentChangeLock = new Intent(); // The usual intent switches
													// from one window to
													// another

			intentChangeLock.setClassName("com.android.settings",
					"com.android.settings.ChooseLockGeneric");

			/*
			 * ChooseLockGeneric - the settings screen for selecting the code
			 * for unlocking.
			 */
			mContext.startActivity(intentChangeLock);
		} else {
			String value = Settings.System.getString(
					mContext.getContentResolver(), LOCK_PATTERN_ENABLED);

			// No flag stored means no pattern has been drawn yet, so the user is sent to the
			// pattern tutorial instead of the flag being switched.
			if (value == null) {
				// Ask the user to draw a pattern for the first time
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext); // Dialog
																					// window
																					// of
																					// the
																					// application

				builder.setMessage(R.string.set_unlock_pattern_message) // Our
																		// message
						.setTitle(R.string.warning) // The title of our warning
						.setPositiveButton(R.string.set_unlock_pattern_button_text,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// User clicked on the button
										Intent detailIntent = new Intent();
										detailIntent
												.setClassName(
														"com.android.settings",
														"com.android.settings.ChooseLockPatternTutorial");
										mContext.startActivity(detailIntent);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.cancel_button_text,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// User clicked on the button
										dialog.dismiss(); // Dismiss the
															// warning
									}
								}).show(); // Show the dialog window

			} else {
				// Only "0" and "1" are switched; any other value is left as it is.
				if (value.equals("0")) { // If this parameter is OFF, then turn
											// it on
					Settings.System.putString(mContext.getContentResolver(),
							LOCK_PATTERN_ENABLED, "1");
				} else if (value.equals("1")) { // If this parameter is enabled,
												// then turn it off
					Settings.System.putString(mContext.getContentResolver(),
							LOCK_PATTERN_ENABLED, "0");
				}
			}
		}
	}
}

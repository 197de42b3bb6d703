/*
 * Builds a SignInConfiguration from a field-tagged parcel.
 */
package signin2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import parcel.ParcelReader;

public final class SignInConfigurationCreator
implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		// The object header gives the end position. The loop reads field ids until that position,
		// stores id 2 as the string and id 5 as the options, and skips other ids. Fields that are
		// absent stay null.
		int end = ParcelReader.readObjectHeader(parcel);
		String str = null;
		GoogleSignInOptions googleSignInOptions = null;
		while (parcel.dataPosition() < end)
		{
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header))
			{
			default:
				ParcelReader.skipUnknownField(parcel, header);
				break;
			case 2:
				str = ParcelReader.createString(parcel, header);
				break;
			case 5:
				googleSignInOptions = ParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
			}
		}
		// Checks that reading stopped exactly at the object's end.
		ParcelReader.ensureAtEnd(parcel, end);
		return new SignInConfiguration(str, googleSignInOptions);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SignInConfiguration[size];
	}
}

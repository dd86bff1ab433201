/*
 * Static helpers that open the registration, password, SMS code and unbinding screens. Each builds
 * an explicit Intent for one activity, puts its arguments as extras under fixed string keys and
 * starts it from the given context, adding no flags. Several screens share keys such as
 * phone_number, reset_password and is_register.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.welbefen.client.regist.AttrsParams;
import com.welbefen.client.regist.AttrsSettingActivity;
import com.welbefen.client.regist.PasswordActivity;
import com.welbefen.client.regist.PhoneActivity;
import com.welbefen.client.regist.SMSCodeActivity;
import com.welbefen.client.regist.UnbundingActivity;

import java.io.Serializable;
import java.util.List;

public class RegisterNavigator {

    /**
     * paramsList is cast to Serializable for putExtra, so a list type that is not Serializable
     * throws ClassCastException here.
     */
    public static void startAttrsSettingActivity(Context context,String phone, String password, String confirmPassword, List<AttrsParams> paramsList,String smsCode){
        Intent intent = new Intent(context,AttrsSettingActivity.class);
        intent.putExtra("phone_number",phone);
        intent.putExtra("register_password",password);
        intent.putExtra("confirm_password",confirmPassword);
        intent.putExtra("register_attrs_params", (Serializable) paramsList);
        intent.putExtra("sms_code",smsCode);
        context.startActivity(intent);
    }
    /**
     * Carries the same register_attrs_params and sms_code extras as startAttrsSettingActivity,
     * plus the flow flags.
     */
    public static void startPasswordActivity(Context context,String phone,boolean phone_register, boolean email_register, boolean isPasswordReset, boolean isRegister,List<AttrsParams> paramsList,String smsCode){
        Intent intent = new Intent(context,PasswordActivity.class);
        intent.putExtra("phone_number",phone);
        intent.putExtra("phone_register",phone_register);
        intent.putExtra("email_register",email_register);
        intent.putExtra("reset_password",isPasswordReset);
        intent.putExtra("is_register",isRegister);
        intent.putExtra("register_attrs_params", (Serializable) paramsList);
        intent.putExtra("sms_code",smsCode);
        context.startActivity(intent);

    }

    /**
     * Parameter order differs from startPasswordActivity: isRegister comes before isPasswordReset
     * here, so check call sites when editing.
     */
    public static void startPhoneActivity(Context context,boolean phone_register, boolean email_register, boolean isRegister, boolean isPasswordReset){
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra("phone_register", phone_register );
        intent.putExtra("email_register", email_register );
        intent.putExtra("is_register", isRegister);
        intent.putExtra("reset_password", isPasswordReset);
        intent.putExtra("phone_number", "" );
        context.startActivity(intent);
    }

    /**
     * Sends no email_register or num_message extra. startSmsCodeActivityWithMessage opens the same
     * screen with both.
     */
    public static void startSmsCodeActivity(Context context,String mobile,boolean isPasswordReset, boolean phone_register,boolean isRegister){
        Intent intent = new Intent(context, SMSCodeActivity.class);
        intent.putExtra("phone_number", mobile );
        intent.putExtra("reset_password", isPasswordReset );
        intent.putExtra("phone_register", phone_register );
        intent.putExtra("is_register", isRegister);
        context.startActivity(intent);
    }

    /**
     * Puts only two extras: the number and the phone_device_unbind flag.
     */
    public static void startUnbindingActivity(Context context,String mobile,boolean isPhoneAndDeviceUnbindEnabled){
        Intent intent = new Intent(context, UnbundingActivity.class);
        intent.putExtra("phone_number",mobile);
        intent.putExtra("phone_device_unbind",isPhoneAndDeviceUnbindEnabled);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen as startSmsCodeActivity, with email_register and the num_message text
     * added.
     */
    public static void startSmsCodeActivityWithMessage(Context context, String mobile, boolean phone_register, boolean email_register, boolean isPasswordReset, boolean isRegister,String numMessage) {
        Intent intent = new Intent(context, SMSCodeActivity.class);
        intent.putExtra("phone_number", mobile );
        intent.putExtra("phone_register", phone_register );
        intent.putExtra("email_register", email_register );
        intent.putExtra("reset_password", isPasswordReset);
        intent.putExtra("is_register", isRegister);
        intent.putExtra("num_message",numMessage);
        context.startActivity(intent);
    }
}

package com.welbefen.kit.mail.k9.fragment;

public class ErrorDialogFragment extends androidx.fragment.app.DialogFragment {
}

// Cloud code of the replacement backend: only the functions the app calls.

/*
 * native-slicelib: the cut step of the 3D head slice module, called through
 * com.zaldevia.slice3dheadmodule.utils.NativeSlice3DHead.slice3DHead.
 *
 * piece is the piece still to cut, with the cut's oval already painted in cutColor; head is the
 * whole head before any cut; blank is a blank buffer that both new pieces start from; cutRow is
 * the row of the cut. Where piece has the cut colour, the upper piece takes head's pixel (so it
 * hides the cut) and the bottom piece the cut colour (the cut face); elsewhere rows above the cut
 * go to the upper piece and the other rows to the bottom piece. previousCutColor and sliceWidth
 * carry nothing the pieces need.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jobject JNICALL
Java_com_zaldevia_slice3dheadmodule_utils_NativeSlice3DHead_slice3DHead(
        JNIEnv *env, jclass clazz, jintArray pieceArray, jint width, jint height,
        jintArray headArray, jintArray blankArray, jint cutColor, jint previousCutColor,
        jint sliceWidth, jint cutRow, jobject holder) {
    (void) clazz;
    (void) previousCutColor;
    (void) sliceWidth;
    jsize size = width * height;
    jintArray upperArray = (*env)->NewIntArray(env, size);
    jintArray bottomArray = (*env)->NewIntArray(env, size);
    if (upperArray == NULL || bottomArray == NULL) {
        return holder;
    }
    jint *piece = (*env)->GetIntArrayElements(env, pieceArray, NULL);
    jint *head = (*env)->GetIntArrayElements(env, headArray, NULL);
    jint *blank = (*env)->GetIntArrayElements(env, blankArray, NULL);
    jint *upper = (*env)->GetIntArrayElements(env, upperArray, NULL);
    jint *bottom = (*env)->GetIntArrayElements(env, bottomArray, NULL);

    for (jsize i = 0; i < size; i++) {
        jint row = i / width;
        upper[i] = blank[i];
        bottom[i] = blank[i];
        if (piece[i] == cutColor) {
            upper[i] = head[i];
            bottom[i] = cutColor;
        } else if (row < cutRow) {
            upper[i] = piece[i];
        } else {
            bottom[i] = piece[i];
        }
    }

    (*env)->ReleaseIntArrayElements(env, bottomArray, bottom, 0);
    (*env)->ReleaseIntArrayElements(env, upperArray, upper, 0);
    (*env)->ReleaseIntArrayElements(env, blankArray, blank, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, headArray, head, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pieceArray, piece, JNI_ABORT);

    jclass holderClass = (*env)->GetObjectClass(env, holder);
    jmethodID setArray = (*env)->GetMethodID(env, holderClass, "setArray", "([I[I)V");
    if (setArray != NULL) {
        (*env)->CallVoidMethod(env, holder, setArray, upperArray, bottomArray);
    }
    return holder;
}

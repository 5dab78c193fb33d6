/*
 * native-slicelib: the cut step of the 3D head slice module, called through
 * com.zaldevia.slice3dheadmodule.utils.NativeSlice3DHead.slice3DHead.
 *
 * bg is the piece still to cut, with the cut's oval already painted in the cut colour
 * (sliceOffsetX); hat is the whole head before any cut; hair is a blank buffer that both new
 * pieces start from; sliceHeight is the row of the cut. Where bg has the cut colour, the upper
 * piece takes hat's pixel (so it hides the cut) and the bottom piece the cut colour (the cut
 * face); elsewhere rows above the cut go to the upper piece and the other rows to the bottom
 * piece. sliceOffsetY (the previous cut's colour) and sliceWidth carry nothing the pieces need.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jobject JNICALL
Java_com_zaldevia_slice3dheadmodule_utils_NativeSlice3DHead_slice3DHead(
        JNIEnv *env, jclass clazz, jintArray bgArray, jint width, jint height,
        jintArray hatArray, jintArray hairArray, jint sliceOffsetX, jint sliceOffsetY,
        jint sliceWidth, jint sliceHeight, jobject holder) {
    (void) clazz;
    (void) sliceOffsetY;
    (void) sliceWidth;
    jsize size = width * height;
    jintArray upperArray = (*env)->NewIntArray(env, size);
    jintArray bottomArray = (*env)->NewIntArray(env, size);
    if (upperArray == NULL || bottomArray == NULL) {
        return holder;
    }
    jint *bg = (*env)->GetIntArrayElements(env, bgArray, NULL);
    jint *hat = (*env)->GetIntArrayElements(env, hatArray, NULL);
    jint *hair = (*env)->GetIntArrayElements(env, hairArray, NULL);
    jint *upper = (*env)->GetIntArrayElements(env, upperArray, NULL);
    jint *bottom = (*env)->GetIntArrayElements(env, bottomArray, NULL);

    for (jsize i = 0; i < size; i++) {
        jint row = i / width;
        upper[i] = hair[i];
        bottom[i] = hair[i];
        if (bg[i] == sliceOffsetX) {
            upper[i] = hat[i];
            bottom[i] = sliceOffsetX;
        } else if (row < sliceHeight) {
            upper[i] = bg[i];
        } else {
            bottom[i] = bg[i];
        }
    }

    (*env)->ReleaseIntArrayElements(env, bottomArray, bottom, 0);
    (*env)->ReleaseIntArrayElements(env, upperArray, upper, 0);
    (*env)->ReleaseIntArrayElements(env, hairArray, hair, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, hatArray, hat, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, bgArray, bg, JNI_ABORT);

    jclass holderClass = (*env)->GetObjectClass(env, holder);
    jmethodID setArray = (*env)->GetMethodID(env, holderClass, "setArray", "([I[I)V");
    if (setArray != NULL) {
        (*env)->CallVoidMethod(env, holder, setArray, upperArray, bottomArray);
    }
    return holder;
}

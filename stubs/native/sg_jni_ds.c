/*
 * Stand-in for libsg_jni_ds.so (see README.md), the native library behind
 * com.cytalia.serviceguard.vmfs.ds.DSK.retrieve_c_dsk. It gives the 16-character AES key of the
 * credential store: 16 hex digits of a 64-bit FNV-1a hash of the salt file <SGCONF>/.sdata, where
 * SGCONF comes from /etc/cmcluster.conf. Without a salt file the hash is that of no data.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_cytalia_serviceguard_vmfs_ds_DSK_retrieve_1c_1dsk(JNIEnv *env, jobject obj)
{
    char line[4096], path[4200] = "";
    unsigned long long hash = 14695981039346656037ULL;
    char key[17];
    int c;
    FILE *f = fopen("/etc/cmcluster.conf", "r");

    while (f != NULL && fgets(line, sizeof line, f) != NULL) {
        char *value = strstr(line, "SGCONF=");
        if (value != NULL) {
            value[strcspn(value, "\r\n")] = '\0';
            snprintf(path, sizeof path, "%s/.sdata", value + strlen("SGCONF="));
            break;
        }
    }
    if (f != NULL)
        fclose(f);
    f = path[0] != '\0' ? fopen(path, "r") : NULL;
    while (f != NULL && (c = fgetc(f)) != EOF) {
        hash ^= (unsigned char) c;
        hash *= 1099511628211ULL;
    }
    if (f != NULL)
        fclose(f);
    snprintf(key, sizeof key, "%016llx", hash);
    return (*env)->NewStringUTF(env, key);
}

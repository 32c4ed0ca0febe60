/*
 * Stand-in for the native library l5sys and the L5 Agent behind it, which do not exist on the
 * machines this project is built and tested on. It implements the three native methods of
 * com.l5.L5sys from a route file instead of an agent: the file named by the environment variable
 * L5_ROUTE_FILE, one route a line as "modId cmdId ip port", read afresh on every call. Results
 * reported through ApiRouteResultUpdate are counted per modId/cmdId for the life of the process.
 * Timeouts have nothing to wait for and are ignored.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OVERLOAD (-10000)
#define SYSTEM_ERROR (-9998)
#define REQUEST_ERROR (-9997)

/* What has been handed out and reported for one modId/cmdId. */
struct stats {
    int modId, cmdId;
    unsigned total, failures, next;
    struct stats *link;
};

static struct stats *all_stats;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct stats *stats_of(int modId, int cmdId) {
    struct stats *s;
    for (s = all_stats; s; s = s->link) {
        if (s->modId == modId && s->cmdId == cmdId) return s;
    }
    s = calloc(1, sizeof *s);
    s->modId = modId;
    s->cmdId = cmdId;
    s->link = all_stats;
    return all_stats = s;
}

static FILE *open_routes(void) {
    const char *path = getenv("L5_ROUTE_FILE");
    return path ? fopen(path, "r") : NULL;
}

/* Copies the index-th host listed for modId/cmdId into ip and port; returns how many are listed. */
static unsigned find_route(FILE *f, int modId, int cmdId, unsigned index, char *ip, int *port) {
    char line[512], host[256];
    int m, c, p;
    unsigned n = 0;
    rewind(f);
    while (fgets(line, sizeof line, f)) {
        if (sscanf(line, "%d %d %255s %d", &m, &c, host, &p) == 4 && m == modId && c == cmdId
                && n++ == index) {
            strcpy(ip, host);
            *port = p;
        }
    }
    return n;
}

static jint int_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

JNIEXPORT jint JNICALL Java_com_l5_L5sys_ApiInitRoute(JNIEnv *env, jobject self, jint modId, jint cmdId, jfloat timeout) {
    FILE *f = open_routes();
    if (!f) return REQUEST_ERROR;
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_l5_L5sys_ApiGetRoute(JNIEnv *env, jobject self, jobject request, jfloat timeout) {
    int modId = int_field(env, request, "modId"), cmdId = int_field(env, request, "cmdId");
    unsigned key = (unsigned) int_field(env, request, "key");
    char ip[256];
    int port, ret = 0;
    FILE *f = open_routes();
    if (!f) return REQUEST_ERROR;
    pthread_mutex_lock(&lock);
    unsigned n = find_route(f, modId, cmdId, (unsigned) -1, ip, &port);
    struct stats *s = n ? stats_of(modId, cmdId) : NULL;
    if (!s) {
        ret = SYSTEM_ERROR;
    } else if (s->failures * 5 > s->total) {
        ret = OVERLOAD;
    } else {
        find_route(f, modId, cmdId, key ? key % n : s->next++ % n, ip, &port);
    }
    pthread_mutex_unlock(&lock);
    fclose(f);
    if (ret == 0) {
        jclass cls = (*env)->GetObjectClass(env, request);
        (*env)->SetObjectField(env, request, (*env)->GetFieldID(env, cls, "hostIp", "Ljava/lang/String;"),
                (*env)->NewStringUTF(env, ip));
        (*env)->SetIntField(env, request, (*env)->GetFieldID(env, cls, "hostPort", "I"), port);
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_l5_L5sys_ApiRouteResultUpdate(JNIEnv *env, jobject self, jobject request, jint retValue, jint timeCost) {
    int modId = int_field(env, request, "modId"), cmdId = int_field(env, request, "cmdId");
    pthread_mutex_lock(&lock);
    struct stats *s = stats_of(modId, cmdId);
    s->total++;
    if (retValue < 0) s->failures++;
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Stores motion projects and their mesh points in a local SQLite database through one shared
 * helper. saveProject writes a project's row and, for a new project, hands back its id, which each
 * point row carries in id_projeto. getProject reads that row, then its points in the order they
 * were inserted. After that, point rows are changed one at a time by their own id.
 */
package com.slideshow.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

/**
 * The motion projects (tb_projeto) and the points of their meshes (tb_ponto). getInstance is
 * called from field initializers, before the activity is attached: the context is only kept, and
 * used when the database opens.
 */
public class ProjectDatabase extends SQLiteOpenHelper {
    public static final String NAME = "photo_motion.db";
    /**
     * The first context passed to getInstance is the one every later caller shares.
     */
    public static ProjectDatabase instance;
    public final Context context;

    public ProjectDatabase(Context context) {
        // Schema version 1. onUpgrade does nothing, so a higher version would leave the tables as
        // they are.
        super(context, NAME, null, 1);
        this.context = context;
    }

    public static synchronized ProjectDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_projeto (id INTEGER PRIMARY KEY AUTOINCREMENT, titulo TEXT, foto TEXT,"
                + " mascara TEXT, resolucao INTEGER, tempo INTEGER)");
        db.execSQL("CREATE TABLE tb_ponto (id INTEGER PRIMARY KEY AUTOINCREMENT, id_projeto INTEGER,"
                + " x REAL, y REAL, destino_x REAL, destino_y REAL, fixo INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts a new project and gives it its id, or updates the stored one.
     */
    public void saveProject(ProjectData project) {
        ContentValues values = new ContentValues();
        values.put("titulo", project.title);
        values.put("foto", project.photoPath);
        values.put("mascara", project.maskPath);
        values.put("resolucao", project.size);
        values.put("tempo", project.time);
        SQLiteDatabase db = getWritableDatabase();
        if (project.id < 0) {
            // insert returns -1 on failure, which leaves the id negative, so the next save tries
            // to insert again.
            project.id = db.insert("tb_projeto", null, values);
        } else {
            db.update("tb_projeto", values, "id=?", new String[]{String.valueOf(project.id)});
        }
    }

    /**
     * The stored project with its points, or null when there is none with this id. Its photo and
     * mask are read by ProjectData.prepare.
     */
    public ProjectData getProject(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("tb_projeto", new String[]{"titulo", "foto", "mascara", "resolucao", "tempo"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        ProjectData project = null;
        if (cursor.moveToFirst()) {
            // Built with no photo, so scale stays 1 until prepare decodes it.
            project = new ProjectData(cursor.getString(0), null, cursor.getString(1));
            project.id = id;
            project.maskPath = cursor.getString(2);
            project.size = cursor.getInt(3);
            project.time = cursor.getInt(4);
        }
        cursor.close();
        // With no project row, the points are not queried.
        if (project == null) {
            return null;
        }
        cursor = db.query("tb_ponto", new String[]{"id", "x", "y", "destino_x", "destino_y", "fixo"},
                "id_projeto=?", new String[]{String.valueOf(id)}, null, null, "id");
        while (cursor.moveToNext()) {
            TouchPoint point = new TouchPoint(cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4));
            // Any non-zero fixo reads as fixed; pointValues writes 1 or 0.
            point.fixed = cursor.getInt(5) != 0;
            point.id = cursor.getLong(0);
            project.touchPoints.add(point);
        }
        cursor.close();
        return project;
    }

    public void insertPoint(long projectId, TouchPoint point) {
        ContentValues values = pointValues(point);
        values.put("id_projeto", projectId);
        // The new row id goes back into the point, or -1 if the insert failed.
        point.id = getWritableDatabase().insert("tb_ponto", null, values);
    }

    public void updatePoint(TouchPoint point) {
        // pointValues has no id_projeto, so an update never moves a point to another project.
        getWritableDatabase().update("tb_ponto", pointValues(point), "id=?", new String[]{String.valueOf(point.id)});
    }

    public void deletePoint(TouchPoint point) {
        // A point that was never inserted keeps id -1 and matches no row.
        getWritableDatabase().delete("tb_ponto", "id=?", new String[]{String.valueOf(point.id)});
    }

    public ContentValues pointValues(TouchPoint point) {
        // Only the rest position, the target position and the fixed flag are stored; u, v, prevX
        // and prevY are rebuilt from x and y on load.
        ContentValues values = new ContentValues();
        values.put("x", point.x);
        values.put("y", point.y);
        values.put("destino_x", point.nextX);
        values.put("destino_y", point.nextY);
        values.put("fixo", point.fixed ? 1 : 0);
        return values;
    }
}

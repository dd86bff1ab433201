/*
 * Keeps a list of z objects made through addModel and a list of GL texture ids, and runs bulk
 * operations over them. addModel and renderModels hold the models list's lock while using it.
 * clearModels only empties the list, while destroyModels first calls destroy on each entry.
 * deleteTextures issues one GL delete per recorded id.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.amap.api.col.n3.z;
import com.amap.api.maps.model.GL3DModel;
import com.amap.api.maps.model.GL3DModelOptions;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import java.util.ArrayList;
import java.util.List;

public final class ModelManager {

    private List<z> models = new ArrayList<z>();
    private List<Integer> textureIds = new ArrayList<Integer>();
    /**
     * Only ever incremented, so ids stay distinct for this manager's lifetime: the first model
     * gets "model_0", the next "model_1".
     */
    private long idCounter = 0;

    private Context context;
    private IAMapDelegate mapDelegate;

    public ModelManager(Context context, IAMapDelegate mapDelegate) {
        this.context = context;
        this.mapDelegate = mapDelegate;
    }

    /**
     * 添加模型
     *
     * @param options  模型选项
     * @return         新创建的模型
     */
    public final GL3DModel addModel(GL3DModelOptions options) {
        // Null options yields null and uses up no id.
        if (options == null) return null;

        z models = new z(this, options, mapDelegate);

        synchronized (this.models) {
            // The counter is read and advanced inside the lock, so concurrent calls cannot hand
            // out the same id.
            models.c("model_" + (idCounter++));
            this.models.add(models);
            return new GL3DModel(models);
        }
    }

    /**
     * 渲染模型
     *
     */
    public final void renderModels() {
        synchronized (this.models) {
            for (z models : this.models) {
                // Only entries whose isVisible returns true get a call to a.
                if (models.isVisible()) {
                    models.a();
                }
            }
        }
    }

    /**
     * 添加纹理ID
     *
     * @param textureId   纹理ID
     */
    public final void addTextureId(int textureId) {
        this.textureIds.add(textureId);
    }


    /**
     * 移除模型
     *
     * @param id  模型ID
     */
    public final void removeModel(String id) {
        try {
            if (this.models != null && this.models.size() > 0) {
                z models = null;
                // Scans for the first entry whose getId equals id, resetting models to null after
                // each miss, so it ends non-null only on a match. A null id throws inside the try
                // and is printed.
                for (int i = 0; i < this.models.size(); i++) {
                    models = this.models.get(i);
                    if (id.equals(models.getId())) {
                        break;
                    }
                    models = null;
                }
                if (models != null) {
                    this.models.remove(models);
                    models.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否包含该模型
     *
     * @param models   模型实例对象
     * @return         是否包含
     */
    public final boolean containsModel(z models) {
        return this.models.contains(models);
    }

    /**
     * 清除模型
     *
     */
    public final void clearModels() {
        if (this.models != null) {
            this.models.clear();
        }
    }

    /**
     * 销毁模型
     *
     */
    public final void destroyModels() {
        if (this.models != null) {
            for (z models : this.models) {
                models.destroy();
            }
            this.models.clear();
        }
    }

    /**
     * 删除纹理
     *
     */
    public final void deleteTextures() {
        if (this.textureIds != null) {
            for (int i : this.textureIds) {
                // Each recorded id is deleted with its own call. GLES20 calls act on the GL
                // context current on the calling thread.
                GLES20.glDeleteTextures(1, new int[]{i}, 0);
            }
        }
    }
}

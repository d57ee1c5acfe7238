package info.bridarex.android.GLView

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.SystemClock
import info.bridarex.android.BaseActivity
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Random

/**
 * Draws one textured square that fades in, then slowly drifts and tilts. It calls answerCallback
 * once opacity first reaches 1.
 */
class ZGLTexturedAnswer(private val context: Context, private val resourceId: Int) {
    /**
     * corners of the square drawn as a triangle strip,
     * three coordinates per vertex
     */
    private val vertices = floatArrayOf(
            -1.0f, 1.0f, 0.0f,
            -1.0f,-1.0f, 0.0f,
             1.0f, 1.0f, 0.0f,
             1.0f,-1.0f, 0.0f
    )

    /**
     * Each pair is the texture coordinate for the vertex at the same index in vertices.
     */
    private val texture = floatArrayOf(
            0.0f,0.0f,
            0.0f,1.0f,
            1.0f,0.0f,
            1.0f,1.0f
    )

    private var isShow = false

    private val nulltexture = floatArrayOf(
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f,
            0.0f, 0.0f
    )

    /**
     * The GL texture name bound in draw. It is set straight from resourceId or changeTextureId and
     * is never generated here.
     */
    private var textures = 0

    private var vertexBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer? = null

    // we need projection matrix for scene
    private val mProjectionMatrix = FloatArray(16)

    private val mViewMatrix = FloatArray(16)

    private val mMatrix = FloatArray(16)

    private val mModelMatrix = FloatArray(16);

    private var aPositionLocation = 0
    private var aTextureLocation = 0

    // texture unit id
    private var uTextureUnitLocation = 0

    private var uMatrixLocation = 0
    private var fOpacity = 0
    /**
     * Fade progress, where 1 means fully shown. Starting at 0.1 reaches 1 after 28 steps (0.1 + 28
     * * 0.033 = 1.024), about 1.4 s at one step per 50 ms.
     */
    var opacity = 0.1f

    /**
     * uptimeMillis tells how many ms passed from the start of the device
     */
    var lastTime = 0L


    /**
     * Minimum ms between fade steps. Motion steps use twice this, 100 ms.
     */
    val deltaTime = 50L

    private var needAnimate = true

    // notified once the answer has faded in completely
    var answerCallback: AnswerCallback = context as BaseActivity

    /**
     * create view matrix - a simple way to define the position of the virtual
     * camera is to call set LookAtM(), which will define our eye point,
     * the point where we look and our up vector
     */
    private fun createViewMatrix() {
        // define our closest point of sight
        val eyeX = 0.0f
        val eyeY = 0.0f
        val eyeZ = 1.0f
        // define the target if sight
        val lookX = 0.0f
        val lookY = 0.0f
        val lookZ = 0.0f
        // define the up vector
        val upX = 0.0f
        val upY = 1.0f
        val upZ = 0.0f
        // set view matrix
        Matrix.setLookAtM(
                mViewMatrix,
                0,
                eyeX, eyeY, eyeZ,
                lookX, lookY, lookZ,
                upX, upY, upZ)
    }

    /**
     * create projection matrix
     *
     * @param width screen width
     * @param height screen height
     */
    fun createProjectionMatrix(width: Int, height: Int) {
        // set view matrix
        createViewMatrix()
        // define projection matrix
        val ratio = 1.0f
        // width and height are ignored. The square stretches to the viewport's aspect.
        val left = -ratio
        val right = ratio
        val bottom = -1.0f
        val top = 1.0f
        // The eye sits at z=1 and the square at z=0, so the square lies exactly on the near plane
        // and its ±1 corners meet the frustum edges.
        val near = 1.0f
        val far = 2.0f
        Matrix.frustumM(mProjectionMatrix,0,  left, right, bottom, top, near, far)
        // associate the transition from 2D to 3D
        bindData()
        bindMatrix()
    }

    /**
     * uses the texture id given to the constructor and updates the frame
     */
    fun loadGLTexture(){
        textures = resourceId
        changeFrame()
    }

    /**
     * prepares the vertex and texture coordinate buffers passed to OpenGL
     */
    private fun prepareData(){
        // initialize vertices of the triangle strip
        val vbb = ByteBuffer.allocateDirect(vertices.size * 4)
        vbb.order(ByteOrder.nativeOrder())
        vertexBuffer = vbb.asFloatBuffer()
        vertexBuffer!!.put(vertices)
        vertexBuffer!!.position(0)
        // initialize texture in the form of pairs of coordinates
        val tbb = ByteBuffer.allocateDirect(texture.size * 4)
        tbb.order(ByteOrder.nativeOrder())
                textureBuffer = tbb.asFloatBuffer()
        textureBuffer!!.put(texture)
        textureBuffer!!.position(0)
    }

    /**
     * Locations must be read before prepareData and loadGLTexture, because changeFrame and
     * bindData use them.
     */
    fun onSurfaceCreated(shaderProgramId: Int) {
        getLocations(shaderProgramId)
        prepareData()
        loadGLTexture()
        // associate the transition from 2D to 3D
        bindData()
        // set view matrix
        createViewMatrix()
    }

    private fun bindData() {
        // associate a_Position data
        vertexBuffer!!.position(0)
        // Stride 12 = 3 floats * 4 bytes.
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer)
        GLES20.glEnableVertexAttribArray(aPositionLocation)

        // associate a_Texture data
        textureBuffer!!.position(0)
        // Stride 8 = 2 floats * 4 bytes.
        GLES20.glVertexAttribPointer(aTextureLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer)
        GLES20.glEnableVertexAttribArray(aTextureLocation)
    }

    /**
     * draws the textured square while it is shown:
     * clears the depth buffer, blends the texture by its alpha
     * and applies the current animation frame
     */
    fun draw(shaderProgramId: Int) {
        if (isShow) {
            // Clears depth so earlier drawing cannot hide the square.
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures)
            // Must name unit 1 to match GL_TEXTURE1 above.
            GLES20.glUniform1i(uTextureUnitLocation, 1)
            // The model matrix is rebuilt every frame, so angle, x and y act as absolute values,
            // not increments.
            Matrix.setIdentityM(mModelMatrix, 0);
            changeFrame()
            bindMatrix()
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0) // aka unbind, to avoid potential accidents
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    /**
     * combines the model, view and projection matrices into mMatrix
     * and passes it to the shader program
     */
    private fun bindMatrix(){
        // multiply the view matrix by the model matrix, then the projection matrix by the result
        Matrix.multiplyMM(mMatrix, 0, mViewMatrix, 0, mModelMatrix, 0)
        Matrix.multiplyMM(mMatrix, 0, mProjectionMatrix, 0, mMatrix.clone(), 0)
        // pass the matrix to the shader program
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, mMatrix, 0)
    }

    /**
     * getting the uniform and attribute locations
     */
    private fun getLocations(programId: Int){
        aPositionLocation = GLES20.glGetAttribLocation(programId, "a_Position")
        aTextureLocation = GLES20.glGetAttribLocation(programId, "a_Texture")
        uTextureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit")
        uMatrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix")
        fOpacity = GLES20.glGetUniformLocation(programId, "Opacity")
    }

    fun hide(){
        isShow=false
    }

    fun show(){
        isShow = true

    }

    //rotation values

    private val TIME: Long = 10000
    /**
     * Angle is in degrees. x and y are divided by 100 before use, so ±8 gives at most ±0.08
     * offset.
     */
    private var MAX_ANGLE = 20
    private var MIN_ANGLE = -20
    private var angle = 0.0f
    private var deltaAngle = -0.1f
    private var MAX_X = 8f
    private var MIN_X = -8f
    private var deltaX = -0.1f
    private var x = 0f
    private var MAX_Y = 8f
    private var MIN_Y = -8f
    private var deltaY = -0.1f
    private var y = 0f

    private var counter = 0
    private var motionSteps = 0

    /**
     * Restarts the fade from 0 and the motion from rest for a new answer. lastTime is kept, so the
     * first fade step still waits out the interval.
     */
    fun changeTextureId(textureId: Int){
        textures = textureId
        opacity = 0.0f
        MAX_ANGLE = 20
        MIN_ANGLE = -20
        angle = 0.0f
        deltaAngle = -0.1f
        MAX_X = 8f
        MIN_X = -8f
        deltaX = -0.1f
        x = 0f
        MAX_Y = 8f
        MIN_Y = -8f
        deltaY = -0.1f
        y = 0f
        counter = 0
        motionSteps = 0
    }

    private fun changeFrame() {
        if (opacity < 1.0f){
            // lastTime == 0 lets the very first call step at once.
            if ( lastTime == 0L || ((lastTime + deltaTime) <=
                            SystemClock.uptimeMillis())) {

                opacity += 0.033f
                // store the current time as the last time we updated state
                lastTime = SystemClock.uptimeMillis()

                // Clamped to exactly 1. Further fade steps stop, so the callback fires once per
                // fade until opacity is lowered again.
                if (opacity >= 1.0f) {
                    opacity = 1.0f

                    answerCallback.answerShown()
                }
            }
        }

        GLES20.glUniform1f(
                fOpacity,
                opacity
        )

        texture[0] = 0.0f
        texture[1] = 0.0f
        texture[2] = 0.0f
        texture[3] = 1.0f
        texture[4] = 1.0f
        texture[5] = 0.0f
        texture[6] = 1.0f
        texture[7] = 1.0f
        val tbb = ByteBuffer.allocateDirect(texture.size * 4)
        tbb.order(ByteOrder.nativeOrder())
        textureBuffer = tbb.asFloatBuffer()
        textureBuffer!!.put(texture)
        textureBuffer!!.position(0)

        // Re-points the attribute at the freshly allocated buffer, because the previous one is
        // replaced.
        GLES20.glDisableVertexAttribArray(aTextureLocation)
        GLES20.glVertexAttribPointer(aTextureLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer)
        GLES20.glEnableVertexAttribArray(aTextureLocation)
        if (opacity >= 1.0f){
            // Move
            // If time interval has passed, set the new rotation angle
            if (lastTime + deltaTime * 2 <= SystemClock.uptimeMillis()) {
                // Save the current time to see how long it takes to change the angle.
                lastTime = SystemClock.uptimeMillis()

                // Every 21 motion steps (about 2.1 s), each delta is re-picked from {-1, 0, 1}.
                // That gives ±1/12 degree or 0 for angle, and ±0.1 or 0 for x and y.
                if(++motionSteps > 20){
                    val random = Random()
                    deltaAngle = (random.nextInt(3) - 1).toFloat() / 12
                    deltaX = (random.nextInt(3) - 1).toFloat()/10
                    deltaY = (random.nextInt(3) - 1).toFloat()/10
                    motionSteps = 0
                }

                angle += deltaAngle
                x += deltaX
                y += deltaY

                // Past a limit, the step is undone and the direction reversed, so the value
                // bounces inside its range.
                if (angle > MAX_ANGLE || angle < MIN_ANGLE) {
                    angle -= deltaAngle
                    deltaAngle *= -1
                }

                if (x > MAX_X || x < MIN_X) {
                    x -= deltaX
                    deltaX *= -1
                }

                if (y > MAX_Y || y < MIN_Y) {
                    y -= deltaY
                    deltaY *= -1
                }

                counter = 0

            } // Update the model matrix.

            // Помещаем действия в матрицу моделирования
            Matrix.rotateM(mModelMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
            // Applied after rotateM, so the offset is along the rotated axes.
            Matrix.translateM(mModelMatrix, 0, 0.0f + x/100, 0.0f + y/100, 0.0f);
        }

        bindMatrix()
    }
}

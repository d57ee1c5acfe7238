/*
 * Draws two textured objects, a ZGLTexturedAnimation and a ZGLTexturedAnswer, with one shader
 * program, driven by GLSurfaceView's created, changed and draw-frame callbacks. Nothing is drawn
 * until changeAnswer has loaded a texture pair and created both objects. Every method here issues
 * GL calls, so each must run on the GL thread. changeAnswer turns an answer number into a pair of
 * raw resources, loads them through TextureUtil, and either swaps the ids into the existing
 * objects or builds the objects. The answer object stays hidden until answerCompleted shows it,
 * and answerNum lets a recreated surface reload the same pair.
 */
package info.bridarex.android.GLView

import android.content.Context
import android.opengl.GLES20.*
import android.opengl.GLSurfaceView
import info.bridarex.android.R
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlRenderer(private val context: Context) : GLSurfaceView.Renderer {
    /**
     * Null until the first successful changeAnswer; every draw and resize path checks both fields
     * before using either.
     */
    private var texturedRect: ZGLTexturedAnimation? = null
    private var texturedAnswer: ZGLTexturedAnswer? = null
    /**
     * Number of the last pair that loaded; the initial 0 matches no case in changeAnswer, so it
     * loads nothing.
     */
    private var answerNum = 0

    private var shaderProgramId = 0
    /**
     * Attribute and uniform locations for the current program, fetched again by getLocations after
     * every rebuild.
     */
    private var aPositionLocation = 0
    private var aTextureLocation = 0
    private var uTextureUnitLocation = 0
    private var uMatrixLocation = 0

    /**
     * This runs again after the GL context is recreated, so the program is rebuilt, existing
     * objects are set up again with the new program id, and the current answer's textures load
     * again into the new context (its animation plays again).
     */
    override fun onSurfaceCreated(glUnused: GL10, eglConfig: EGLConfig) {
        glClearColor(0f, 0f, 0f, 0f)
        glEnable(GL_DEPTH_TEST)
        createAndUseProgram()
        getLocations()
        if (null != texturedRect && null != texturedAnswer) {
            texturedRect!!.onSurfaceCreated(shaderProgramId)
            texturedAnswer!!.onSurfaceCreated(shaderProgramId)
            // Loads the textures again into the new context, because texture ids from the old
            // context are no longer valid.
            changeAnswer(answerNum)
        }
    }

    override fun onSurfaceChanged(glUnused: GL10, width: Int, height: Int) {
        glViewport(0, 0, width, height)
        if (null != texturedRect && null != texturedAnswer) {
            // Replaces any earlier projection, including the 1x1 size changeAnswer uses when it
            // first builds the objects.
            texturedRect!!.createProjectionMatrix(width, height)
            texturedAnswer!!.createProjectionMatrix(width, height)
        }
    }

    override fun onDrawFrame(glUnused: GL10) {
        // The depth buffer is cleared too, because onSurfaceCreated enables depth testing.
        glClear(GL_COLOR_BUFFER_BIT or GL_DEPTH_BUFFER_BIT)
        if (null != texturedRect && null != texturedAnswer) {
            // The animation is drawn before the answer, and both use the same program.
            texturedRect!!.draw(shaderProgramId)
            texturedAnswer!!.draw(shaderProgramId)
        }
    }

    private fun createAndUseProgram() {
        // ShaderUtil returns 0 on failure, and createProgram returns 0 when linking fails, so
        // shaderProgramId can be 0.
        val vertexShaderId = ShaderUtil.createShader(context, GL_VERTEX_SHADER, R.raw.vertex_shader)
        val fragmentShaderId = ShaderUtil.createShader(context, GL_FRAGMENT_SHADER, R.raw.fragment_shader)
        shaderProgramId = ShaderUtil.createProgram(vertexShaderId, fragmentShaderId)
    }

    private fun getLocations() {
        aPositionLocation = glGetAttribLocation(shaderProgramId, "a_Position")
        aTextureLocation = glGetAttribLocation(shaderProgramId, "a_Texture")
        uTextureUnitLocation = glGetUniformLocation(shaderProgramId, "u_TextureUnit")
        uMatrixLocation = glGetUniformLocation(shaderProgramId, "u_Matrix")
    }

    /**
     * Values 2 to 22 select a pair, and any other value leaves mTextures null so the call does
     * nothing. For example, num = 5 loads t05 and r05, sending id [0] to the animation and id [1]
     * to the answer.
     */
    fun changeAnswer(num: Int) {
        var mTextures: IntArray? = null
        when (num) {
            2 -> mTextures = TextureUtil.loadTexture(context, R.raw.t02, R.raw.r02)
            3 -> mTextures = TextureUtil.loadTexture(context, R.raw.t03, R.raw.r03)
            4 -> mTextures = TextureUtil.loadTexture(context, R.raw.t04, R.raw.r04)
            5 -> mTextures = TextureUtil.loadTexture(context, R.raw.t05, R.raw.r05)
            6 -> mTextures = TextureUtil.loadTexture(context, R.raw.t06, R.raw.r06)
            7 -> mTextures = TextureUtil.loadTexture(context, R.raw.t07, R.raw.r07)
            8 -> mTextures = TextureUtil.loadTexture(context, R.raw.t08, R.raw.r08)
            9 -> mTextures = TextureUtil.loadTexture(context, R.raw.t09, R.raw.r09)
            10 -> mTextures = TextureUtil.loadTexture(context, R.raw.t10, R.raw.r10)
            11 -> mTextures = TextureUtil.loadTexture(context, R.raw.t11, R.raw.r11)
            12 -> mTextures = TextureUtil.loadTexture(context, R.raw.t12, R.raw.r12)
            13 -> mTextures = TextureUtil.loadTexture(context, R.raw.t13, R.raw.r13)
            14 -> mTextures = TextureUtil.loadTexture(context, R.raw.t14, R.raw.r14)
            15 -> mTextures = TextureUtil.loadTexture(context, R.raw.t15, R.raw.r15)
            16 -> mTextures = TextureUtil.loadTexture(context, R.raw.t16, R.raw.r16)
            17 -> mTextures = TextureUtil.loadTexture(context, R.raw.t17, R.raw.r17)
            18 -> mTextures = TextureUtil.loadTexture(context, R.raw.t18, R.raw.r18)
            19 -> mTextures = TextureUtil.loadTexture(context, R.raw.t19, R.raw.r19)
            20 -> mTextures = TextureUtil.loadTexture(context, R.raw.t20, R.raw.r20)
            21 -> mTextures = TextureUtil.loadTexture(context, R.raw.t21, R.raw.r21)
            22 -> mTextures = TextureUtil.loadTexture(context, R.raw.t22, R.raw.r22)
        }
        // Also null when TextureUtil fails, which leaves answerNum and both objects unchanged.
        if (mTextures != null) {
            answerNum = num
            if (null != texturedRect && null != texturedAnswer) {
                texturedRect!!.changeTextureId(mTextures[0])
                texturedAnswer!!.changeTextureId(mTextures[1])
            } else {
                // First successful load, so the objects are created here and set up with the
                // current program id.
                val rectTmp = ZGLTexturedAnimation(context, mTextures[0])
                val answerTmp = ZGLTexturedAnswer(context, mTextures[1])
                this.texturedRect = rectTmp
                this.texturedAnswer = answerTmp
                rectTmp.onSurfaceCreated(shaderProgramId)
                answerTmp.onSurfaceCreated(shaderProgramId)
                // A 1x1 size until onSurfaceChanged, when it next runs, supplies the viewport
                // size.
                rectTmp.createProjectionMatrix(1, 1)
                answerTmp.createProjectionMatrix(1, 1)
            }
            // Every successful change hides the answer again until answerCompleted is called.
            texturedAnswer!!.hide()
        }
    }

    /**
     * Needs a prior successful changeAnswer; while texturedAnswer is still null, the !! throws.
     */
    fun answerCompleted() {
        texturedAnswer!!.show()
    }
}
